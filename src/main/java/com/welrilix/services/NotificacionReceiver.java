/*
 * Turns one push broadcast into a system notification and an entry stored in the AppFideliza
 * singleton. onReceive reads the platform name and derives the id from it. It parses the tarjetas
 * extra as a JSON object mapping card number to an integer, and stops without notifying if that
 * parse fails. It then builds the notification, creating a channel first on Android O and later.
 * It shows the notification under that id and adds a Notificacion with the same id, platform, tipo
 * and card map.
 */
package com.welrilix.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrilix.JADASH.R;
import com.welrilix.entidades.Notificacion;
import com.welrilix.fideliza.InicioActivity;
import com.welrilix.utiles.AppFideliza;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recibe los mensajes push del servicio de fidelización (plataforma, tipo, tarjetas y mensaje):
 * muestra la notificación del sistema y la guarda en AppFideliza para las insignias.
 * Un id por plataforma, así un mensaje nuevo sustituye al anterior en los dos sitios.
 */
public class NotificacionReceiver extends BroadcastReceiver {

    /**
     * Channel id, shared by every notification this receiver posts on Android O and later.
     */
    private static final String CANAL = "notificaciones";

    @Override
    public void onReceive(Context context, Intent intent) {
        String plataforma = intent.getStringExtra("plataforma");
        // The id is the String hash of the platform name, so it may be negative and equal names
        // always give the same id; a null plataforma extra throws here before anything is shown.
        int id = plataforma.hashCode();

        // Número de tarjeta -> cantidad.
        HashMap<String, Integer> tarjetas = new HashMap<>();
        try {
            // Malformed JSON, or a value that cannot be read as an int, raises JSONException; the
            // return below then means neither a notification nor a stored entry is produced.
            JSONObject json = new JSONObject(intent.getStringExtra("tarjetas"));
            Iterator<String> numeros = json.keys();
            while (numeros.hasNext()) {
                String numero = numeros.next();
                tarjetas.put(numero, json.getInt(numero));
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist only from API 26, and the channel-aware builder needs that channel to
        // have been created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CANAL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CANAL);
        } else {
            builder = new Notification.Builder(context);
        }
        // Using the same id as request code with FLAG_UPDATE_CURRENT keeps one PendingIntent per
        // platform, refreshed on each message; FLAG_IMMUTABLE is required for PendingIntents on
        // recent Android versions.
        builder.setSmallIcon(R.mipmap.ic_launcher)
               .setContentTitle(plataforma)
               .setContentText(intent.getStringExtra("mensaje"))
               .setContentIntent(PendingIntent.getActivity(context, id, new Intent(context, InicioActivity.class),
                       PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        notificationManager.notify(id, builder.build());

        // Stored only after the notification is posted; the tipo extra is passed through as is and
        // may be null.
        AppFideliza.getInstance().addNotificacion(new Notificacion(id, plataforma, intent.getStringExtra("tipo"), tarjetas));
    }
}
