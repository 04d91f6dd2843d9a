package obvalin.utility;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.provider.Settings;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Gets the device's advertising id off the main thread and reports it on the main thread.
 * Asks Google Play services' advertising id service over its binder (no ads-identifier library);
 * without Play services it falls back to Settings.Secure.ANDROID_ID.
 */
public abstract class AndroidAdvertisingIDUtil {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String ACTION_ADVERTISING_ID = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1, TRANSACTION_IS_LIMIT_AD_TRACKING = 2;

    public abstract void onRetrievedID(String advertisingId, boolean isLimitAdTrackingEnabled);

    public abstract void onFailedToRetrieveID();

    public void getID(Context context) {
        final Context appContext = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String id = null;
            boolean isLimitAdTrackingEnabled = false;
            IdConnection connection = new IdConnection();
            try {
                Intent intent = new Intent(ACTION_ADVERTISING_ID).setPackage(GMS_PACKAGE);
                if (appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                    IBinder binder = connection.binders.poll(10, TimeUnit.SECONDS);
                    if (binder != null && binder != IdConnection.NO_BINDER) {
                        Parcel reply = transact(binder, TRANSACTION_GET_ID);
                        id = reply.readString();
                        reply.recycle();
                        reply = transact(binder, TRANSACTION_IS_LIMIT_AD_TRACKING);
                        isLimitAdTrackingEnabled = reply.readInt() != 0;
                        reply.recycle();
                    }
                }
            } catch (Exception e) {
                Log.e("AndroidAdvertisingIDUtil", "Play services advertising id: " + e.getMessage());
            } finally {
                try {
                    appContext.unbindService(connection);
                } catch (Exception ignored) {
                    // was not bound
                }
            }
            if (Utils.isEmpty(id)) {
                id = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            final String advertisingId = id;
            final boolean limitAdTracking = isLimitAdTrackingEnabled;
            mainHandler.post(() -> {
                if (Utils.isEmpty(advertisingId)) onFailedToRetrieveID();
                else onRetrievedID(advertisingId, limitAdTracking);
            });
        }).start();
    }

    // the caller reads and recycles the reply
    private static Parcel transact(IBinder binder, int code) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (code == TRANSACTION_IS_LIMIT_AD_TRACKING) data.writeInt(1);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }

    private static class IdConnection implements ServiceConnection {
        // stands for "connected, but no service": the waiting thread falls back at once
        static final IBinder NO_BINDER = new Binder();
        final BlockingQueue<IBinder> binders = new ArrayBlockingQueue<>(1);

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            binders.offer(service != null ? service : NO_BINDER);
        }

        @Override
        public void onNullBinding(ComponentName name) {
            binders.offer(NO_BINDER);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
