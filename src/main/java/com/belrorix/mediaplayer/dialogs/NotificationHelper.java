/*
 * Builds the player's status-bar notifications and turns taps on their buttons back into presenter
 * calls. Both public builders start from buildStockNotification, then on Honeycomb and later
 * replace the collapsed content view with a custom RemoteViews layout. In the media layout each
 * button gets a PendingIntent that starts the given service class with action NOTIFICATION_KEY and
 * the Command name as the NOTIFICATION_EXTRA string. The receiving side passes that intent to
 * checkAndExecute, which parses the name back into a Command and dispatches it to the presenter.
 * The two key constants and the Command names are the contract both sides share.
 */
package com.belrorix.mediaplayer.dialogs;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationCompat.Builder;
import android.widget.RemoteViews;

import com.belrorix.logic.view.INotificationView.Presenter;
import com.belrorix.mediaplayer.R;

public class NotificationHelper {

	/**
	 * Constants travel as strings through toString and come back through valueOf, so renaming one
	 * changes the value sent and the value parsed together.
	 */
	protected enum Command {
		PLAY_PAUSE,
		NEXT,
		PREVIOUS,
		CLOSE,
		SHARE
	}
	
	protected static final String NOTIFICATION_KEY = "NotificationAction";
	protected static final String NOTIFICATION_EXTRA = "CommandExtra";
	
	/**
	 * Common base for both notification kinds, with the app name as title, pText as body and
	 * pContentIntent as the tap action; pOnGoing true keeps the notification from being swiped
	 * away.
	 */
	protected static Builder buildStockNotification(Context pContext, String pText, PendingIntent pContentIntent, boolean pOnGoing) {
		Builder aBuilder = new NotificationCompat.Builder(pContext)
		.setContentTitle(pContext.getString(R.string.app_name))
		.setContentText(pText)
		.setWhen(0)
		.setOngoing(pOnGoing)
		.setOnlyAlertOnce(false)
		.setSmallIcon(R.drawable.sb_statusbar_icon);
		aBuilder.setContentIntent(pContentIntent);
		return aBuilder;
	}
	
	public static Notification getMediaChangeNotification(Context pContext, Class<?> pIntentClass, String pText, PendingIntent pContentIntent, boolean pOnGoing) {
		Notification aNotification;
		Builder aBuilder = buildStockNotification(pContext, pText, pContentIntent, pOnGoing);
		// The Notification is built before any custom view exists, so the view setters below
		// change this built object directly instead of the builder.
		aNotification = aBuilder.getNotification();
		
		// Below Honeycomb the stock text layout stays and no button intents are created.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			RemoteViews aInteractive = setupMediaChangeInteractive(pContext, pIntentClass, pText, aNotification);
			setupHoneycombNotif(aNotification, aInteractive);
		}
		return aNotification;
	}
	
	/**
	 * pShortText is the stock body text, while pText only appears in the custom layout on
	 * Honeycomb and later; auto-cancel removes the notification once tapped.
	 */
	public static Notification getTopFanNotification(Context pContext, String pShortText, String pText, PendingIntent pContentIntent) {
		Notification aNotification;
		Builder aBuilder = buildStockNotification(pContext, pShortText, pContentIntent, false);
		aBuilder.setAutoCancel(true);
		aNotification = aBuilder.getNotification();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			RemoteViews aRemoteView = setupTopFanNotificationView(pContext, pText, aNotification);
			setupHoneycombNotif(aNotification, aRemoteView);
		}
		return aNotification;
	}
	
	/**
	 * Returns true for every intent whose action is NOTIFICATION_KEY, even when the command extra
	 * is absent, so the caller can treat it as handled. Example: action NOTIFICATION_KEY with
	 * extra "NEXT" calls onNext and returns true; a null or different action calls nothing and
	 * returns false.
	 */
	public static boolean checkAndExecute(Intent pIntent, Presenter pPresenter) {
		boolean aContinue = false;
		if(pIntent.getAction() != null && pIntent.getAction().equals(NOTIFICATION_KEY)) {
			Bundle aBundle = pIntent.getExtras();
			if(aBundle.containsKey(NOTIFICATION_EXTRA)) {
				// valueOf throws IllegalArgumentException for a string matching no Command
				// constant and NullPointerException for a null value.
				Command aTarget = Command.valueOf(aBundle.getString(NOTIFICATION_EXTRA));
				
				switch(aTarget) {
				case NEXT:
					pPresenter.onNext();
					break;
				case PREVIOUS:
					pPresenter.onPrevious();
					break;
				case PLAY_PAUSE:
					pPresenter.onPlayPause();
					break;
				case CLOSE:
					pPresenter.onClose();
					break;
				case SHARE:
					pPresenter.onShare();
					break;
				}
			}
			aContinue = true;
		}
		return aContinue;
	}

	protected static RemoteViews setupMediaChangeInteractive(Context pContext,
			Class<?> pIntentClass, String pDescription, Notification pNotification) {

		// Request codes 1 to 5 keep the five PendingIntents apart: they share component and action
		// and differ only in extras, which the system ignores when matching, so one shared code
		// would give every button the same intent.
		PendingIntent aPendingNext = getIntent(pContext, pIntentClass, Command.NEXT, 1);
		PendingIntent aPendingPrevious = getIntent(pContext, pIntentClass, Command.PREVIOUS, 2);
		PendingIntent aPendingPause = getIntent(pContext, pIntentClass, Command.PLAY_PAUSE, 3);
		PendingIntent aPendingShare = getIntent(pContext, pIntentClass, Command.SHARE, 4);
		PendingIntent aPendingClose = getIntent(pContext, pIntentClass, Command.CLOSE, 5);
		
		RemoteViews aView = new RemoteViews(pContext.getPackageName(), R.layout.notification);
		aView.setTextViewText(R.id.notif_text, pDescription);
		aView.setOnClickPendingIntent(R.id.notif_next, aPendingNext);
		aView.setOnClickPendingIntent(R.id.notif_previous, aPendingPrevious);
		aView.setOnClickPendingIntent(R.id.notif_play, aPendingPause);
		aView.setOnClickPendingIntent(R.id.notif_share, aPendingShare);
		aView.setOnClickPendingIntent(R.id.notif_close, aPendingClose);
		
		return aView;
	}

	protected static RemoteViews setupTopFanNotificationView(Context pContext, String pText, Notification pNotification) {
		// Text-only layout with no buttons, so no command intents are needed.
		RemoteViews aView = new RemoteViews(pContext.getPackageName(), R.layout.top_fan_notification_view);
		aView.setTextViewText(R.id.top_fan_notif_text, pText);
		return aView;
	}

	/**
	 * Wraps a service intent carrying the command name as a PendingIntent. Without an update flag, a
	 * later call with the same request code reuses the existing intent unchanged.
	 */
	protected static PendingIntent getIntent(Context pContext,
			Class<?> pIntentClass, Command pCommand, int pRequest) {
		// The explicit component plus the fixed action is what checkAndExecute later recognises.
		Intent aIntent = new Intent(pContext, pIntentClass);
		aIntent.setAction(NOTIFICATION_KEY);
		aIntent.putExtra(NOTIFICATION_EXTRA, pCommand.toString());
		return PendingIntent.getService(pContext, pRequest, aIntent, PendingIntent.FLAG_IMMUTABLE);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected static void setupJellyBeanNotif(Notification pNotification, RemoteViews pView) {
		pNotification.bigContentView = pView;
	}
	
	protected static void setupHoneycombNotif(Notification pNotification, RemoteViews pView) {
		// Replaces the collapsed layout the builder produced with the custom one.
		pNotification.contentView = pView;
	}
}
