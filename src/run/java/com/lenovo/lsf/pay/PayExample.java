package com.lenovo.lsf.pay;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stub.pay.PayService;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's example of the payment interfaces: binds the payment stand-in as a client would
 * and calls it across Proxy and Stub. Run with {@code mvn -q test -Dtest=PayExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {

    /** Collects what the service answers. */
    public static class Answers extends IPayObserver.Stub {
        public final List<String> results = new ArrayList<>();

        @Override
        public void payResult(String resultString) {
            results.add(resultString);
        }
    }

    /**
     * Binds the payment service by the interface's name, as a client would, and gives the binder
     * that onServiceConnected receives. The host's part: the service is created and its onBind
     * binder is handed on as a binder of another process.
     */
    public static IBinder bind(String interfaceName) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(interfaceName).setClass(app, PayService.class);
        IBinder served = Robolectric.buildService(PayService.class, intent).create().get()
                .onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                intent.getComponent(), new RemoteBinder(served));

        IBinder[] connected = new IBinder[1];
        app.bindService(intent, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected[0] = service;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        shadowOf(Looper.getMainLooper()).idle();
        return connected[0];
    }

    @Test
    public void example() throws Exception {
        IPayService pay = IPayService.Stub.asInterface(bind(IPayService.class.getName()));
        IInternalPayService internal =
                IInternalPayService.Stub.asInterface(bind(IInternalPayService.class.getName()));
        Answers answers = new Answers();
        pay.pay("goods=book&price=12.50", answers);
        internal.createOrder("goods=book&price=12.50", answers);
        internal.queryPayInfo("order=1001", answers);
        System.out.println("client side: " + pay.getClass().getName() + ", "
                + internal.getClass().getName());
        for (String result : answers.results) {
            System.out.println("payResult: " + result);
        }
    }
}
