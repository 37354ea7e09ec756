/*
 * Calls the payment interfaces the way a client in another process does. PayExample.bind wraps the
 * service's binder in a RemoteBinder with no local interface, so asInterface returns the Proxy and
 * every call is parceled, sent through transact and unpacked by the Stub's onTransact. Answers is
 * the observer binder and records each payResult string in order. The last test builds the
 * transaction itself to check the Stub's interface-token check.
 */
package com.lenovo.lsf.pay;

import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Calls the payment interfaces as a client in another process does: Proxy, then onTransact. */
@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {

    @Test
    public void payAnswersOnTheObserver() throws Exception {
        IPayService pay = IPayService.Stub.asInterface(PayExample.bind(IPayService.class.getName()));
        PayExample.Answers answers = new PayExample.Answers();

        pay.pay("goods=pen", answers);

        // A Proxy rather than the Stub shows the parceling path was used.
        assertFalse(pay instanceof IPayService.Stub);
        // Each result reads "method: not paid (argument)".
        assertEquals(List.of("pay: not paid (goods=pen)"), answers.results);
    }

    @Test
    public void internalCallsAnswerOnTheObserver() throws Exception {
        IInternalPayService internal = IInternalPayService.Stub.asInterface(
                PayExample.bind(IInternalPayService.class.getName()));
        PayExample.Answers answers = new PayExample.Answers();

        internal.createOrder("goods=pen", answers);
        internal.queryPayInfo("order=7", answers);

        assertFalse(internal instanceof IInternalPayService.Stub);
        // Results arrive in call order, one per call.
        assertEquals(List.of("createOrder: not paid (goods=pen)", "queryPayInfo: not paid (order=7)"),
                answers.results);
    }

    @Test
    public void callWithAnotherInterfaceTokenIsRefused() throws Exception {
        IBinder binder = PayExample.bind(IPayService.class.getName());
        PayExample.Answers answers = new PayExample.Answers();
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // This token belongs to the other interface, while the transaction code is IPayService's
        // pay.
        data.writeInterfaceToken(IInternalPayService.class.getName());
        data.writeString("goods=pen");
        data.writeStrongBinder(answers);
        try {
            binder.transact(IPayService.Stub.TRANSACTION_pay, data, reply, 0);
            // as a Proxy does: the service's exception comes back in the reply
            reply.readException();
            fail("a call with another interface's token went through");
        } catch (SecurityException expected) {
            // The refused call never reached the observer.
            assertTrue(answers.results.isEmpty());
        } finally {
            // Parcels from obtain() are returned to the pool in finally, whether the call failed
            // or not.
            data.recycle();
            reply.recycle();
        }
    }
}
