package obvalin.example;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import obvalin.sdk.ObvalinNotificationConfig;

/**
 * The host's part of push: its FCM service hands the SDK's messages to ObvalinNotificationConfig and keeps its own.
 */
public class ExampleHostMessagingService extends FirebaseMessagingService {

    /** Messages that were the host's own, not the SDK's. */
    public final List<RemoteMessage> hostMessages = new ArrayList<>();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        ObvalinNotificationConfig sdk = ObvalinNotificationConfig.getInstance();
        if (sdk.isObvalinPushNotification(remoteMessage.getData())) {
            sdk.handleObvalinPushNotification(this, remoteMessage);
        } else {
            hostMessages.add(remoteMessage);
        }
    }
}
