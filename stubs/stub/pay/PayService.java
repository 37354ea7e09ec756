/*
 * STAND-IN for the payment service, a billing service that is not rebuilt here. Bound with the
 * action "com.lenovo.lsf.pay.IPayService" it hands out an IPayService binder, with
 * "com.lenovo.lsf.pay.IInternalPayService" an IInternalPayService one. Every request is answered
 * on its observer as not paid; nothing makes it answer paid.
 */
package stub.pay;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.lenovo.lsf.pay.IInternalPayService;
import com.lenovo.lsf.pay.IPayObserver;
import com.lenovo.lsf.pay.IPayService;

public class PayService extends Service {

    /** Answers a request as not paid, naming the request and what it asked. */
    private static void answer(IPayObserver observer, String request, String query)
            throws RemoteException {
        if (observer != null) {
            observer.payResult(request + ": not paid (" + query + ")");
        }
    }

    private final IPayService.Stub pay = new IPayService.Stub() {
        @Override
        public void pay(String queryString, IPayObserver payObserver) throws RemoteException {
            answer(payObserver, "pay", queryString);
        }
    };

    private final IInternalPayService.Stub internal = new IInternalPayService.Stub() {
        @Override
        public void createOrder(String queryString, IPayObserver resultInfo) throws RemoteException {
            answer(resultInfo, "createOrder", queryString);
        }

        @Override
        public void queryPayInfo(String queryString, IPayObserver resultInfo) throws RemoteException {
            answer(resultInfo, "queryPayInfo", queryString);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        String action = intent.getAction();
        if (IPayService.class.getName().equals(action)) {
            return pay;
        }
        if (IInternalPayService.class.getName().equals(action)) {
            return internal;
        }
        return null;
    }
}
