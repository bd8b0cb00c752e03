package com.altero.pugpig.ui.userdetailscapture;

import android.os.CountDownTimer;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.analytics.KGAnalytics;
import com.altero.pugpig.net.analytics.KGAnalyticsContext;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.DocumentViewController;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.PPDispatchUtils;
import com.altero.pugpig.util.UserDefaults;

/**
 * It is used as an analytics context. 
 * Notice: it extends some analytics events, like trackViewWillAppear.
 */
@SuppressWarnings("serial")
public class UserCaptureRulesManager extends KGAnalyticsContext implements KGAnalytics
{
    /// The number of sessions before displaying the user details capture view controller. 
    /// After this the timeBeforeShowingUserCapture is used as a countdown to when the form is displayed.
    private int sessionsBeforeShowingUserCapture = 4;

    /// The minimum amount of time in seconds to wait before displaying the user details capture form.
    /// The Timer isn't active until the user has seen enough sessions (sessionsBeforeShowingUserCapture)
    private float timeBeforeShowingUserCapture = 60.0F;

    /// The maximum number of times the user details capture form is presented.
    private int maximumTimesToPresentUserCapture = 8; /// @note set this to 0 if you don't want limit.

    /**
     * Set when the countdown finishes and cleared once the form is requested; while set, every
     * view appearing schedules the form again.
     */
    private boolean mustCaptureDetails = false;
    /**
     * Set when the form is requested and cleared by any of the capture outcome callbacks.
     */
    private boolean capturingDetails;

    // To keep tracks of time for capturing user information form
    private CountDownTimer stopwatch = null;
    /**
     * 0 means no countdown armed this process, a positive value is the milliseconds still to run,
     * and -1 means the countdown finished.
     */
    private long stopwatchTimeRemaining = 0;

    /**
     * Invoked by name through reflection after a delay, so renaming it breaks the scheduled call
     * silently.
     */
    private void captureUserDetails()
    {
        capturingDetails = true;
        ((AppDelegate) Application.delegate()).captureUserDetails();
        
        // Increment the number of times the form was shown.
        UserDefaults defaults = new UserDefaults();
        // A missing key reads as 0, so the first showing stores 1.
        int timesShown = defaults.integerForKey("PPUserCaptureTimesShown") + 1;
        defaults.setInteger(timesShown, "PPUserCaptureTimesShown");
        defaults.synchronize();

        // Cleared so later view appearances stop rescheduling the form.
        mustCaptureDetails = false;
    }
    
    /**
     * After a skip or failure the session count starts over, so the form returns after another
     * full run of sessions and the timeout.
     */
    private void resetSessionTracking()
    {
        UserDefaults defaults = new UserDefaults();
        defaults.remove("PPUserCaptureTimeCaptured");
        defaults.remove("PPUserCaptureSessionCount");
        defaults.synchronize();
    }
    
    private void showCaptureFormAfterDelay(ViewController viewController)
    {
        // The form is only shown over a document view, after a short delay.
        if (viewController instanceof DocumentViewController) 
            PPDispatchUtils.performNewSelectorAfterDelay(this, "captureUserDetails", null, 10.0);
    }
    
    /**
     * Called at launch and on each return to the foreground; counts sessions and arms the
     * countdown once enough have passed.
     */
    private void startSession()
    {
        // A countdown is already pending or has finished
        if (stopwatchTimeRemaining != 0)
        {
            // Stops a foreground return from re-arming or restarting a countdown that is running
            // or already done.
            return;
        }
        
        UserDefaults defaults = new UserDefaults();
        int timesShown = defaults.integerForKey("PPUserCaptureTimesShown");
        // A limit of 0 or less means no limit. With the default 8, the form stops arming after the
        // eighth showing.
        if ((maximumTimesToPresentUserCapture >  0) && (timesShown >= maximumTimesToPresentUserCapture))
        {
        } 
        else
        {
            // The user capture has still to be shown
            // Count the number of sessions
            int timeCaptured = defaults.integerForKey("PPUserCaptureTimeCaptured");
            
            // Once details have been captured the stored time is non-zero and sessions are no
            // longer counted.
            if (timeCaptured == 0)
            {
                // With the default 4, the fifth session is the first to arm the countdown.
                int sessionCount = defaults.integerForKey("PPUserCaptureSessionCount") + 1;
                defaults.setInteger(sessionCount, "PPUserCaptureSessionCount");
                
                // Enough sessions have passed, so arm the countdown timer
                if (sessionCount > sessionsBeforeShowingUserCapture)
                    stopwatchTimeRemaining = (long)(timeBeforeShowingUserCapture * 1000.0f);

                // Saved even when the countdown is not armed, so the session count survives a
                // restart.
                defaults.synchronize();
            }
        }
    }
    
    /**
     * Starts or resumes the countdown from the remaining time, so time only passes while a view is
     * showing.
     */
    private void startStopwatch()
    {
        // A running timer is not restarted, and the 0 and -1 states never create one.
        if (stopwatch == null && stopwatchTimeRemaining > 0)
            stopwatch = new CountDownTimer(stopwatchTimeRemaining, 1000) 
            {
                @Override
                public void onTick(long millisUntilFinished) 
                {
                    // Keeps the remaining time so a stopped timer can resume, within one tick of
                    // accuracy, from about where it paused.
                    stopwatchTimeRemaining = millisUntilFinished;
                }

                @Override
                public void onFinish() 
                {
                    // Time is up: the form must be shown
                    mustCaptureDetails = true;
                    // -1 keeps startSession and startStopwatch from arming this countdown again in
                    // this process.
                    stopwatchTimeRemaining = -1;
                    showCaptureFormAfterDelay(Application.topViewController());
                }
            };
         
        // Also restarts a timer kept from earlier; stopStopwatch sets it to null, so that only
        // happens on a second appearance without a disappearance.
        if (stopwatch != null)
            stopwatch.start();
    }
    
    /**
     * The timer is dropped rather than paused; startStopwatch builds a new one from
     * stopwatchTimeRemaining.
     */
    private void stopStopwatch()
    {
        if (stopwatch != null)
            stopwatch.cancel();
        
        stopwatch = null;
    }

    /**
     * Missing keys keep the defaults. Timeout is in seconds and is turned into milliseconds when
     * the countdown is armed.
     */
    public UserCaptureRulesManager initWithParameters(Dictionary parameters)
    {
        if (parameters != null)
        {
            if (parameters.objectForKey("Sessions") != null)
                sessionsBeforeShowingUserCapture = parameters.integerForKey("Sessions");
            
            if (parameters.objectForKey("Timeout") != null)
                timeBeforeShowingUserCapture = parameters.floatForKey("Timeout");
            
            if (parameters.objectForKey("Repeats") != null)
                maximumTimesToPresentUserCapture = parameters.integerForKey("Repeats");
        }

        // The launch itself counts as a session
        startSession();

        // The session is counted before the base init runs.
        return (UserCaptureRulesManager)super.init();
    }
    
    @Override
    public void trackApplicationWillEnterForeground()
    {
        super.trackApplicationWillEnterForeground();
        // Each return to the foreground counts as a new session.
        startSession();
    }
    
    @Override
    public void trackFirstRun()
    {
    }
    
    @Override
    public void trackUserDataCapture()
    {
        super.trackUserDataCapture();
        
        // The user has filled in his details, so note the time they were captured.
        UserDefaults defaults = new UserDefaults();
        // Stored in whole seconds; any non-zero value stops further session counting.
        defaults.setInteger((int)(System.currentTimeMillis() / 1000), "PPUserCaptureTimeCaptured");
        defaults.synchronize();

        capturingDetails = false;
    }
    
    @Override
    public void trackUserDataCaptureFailedWithError(Exception error)
    {
        super.trackUserDataCaptureFailedWithError(error);
        // The failure leaves no capture time stored, so the session counting starts over.
        resetSessionTracking();
        capturingDetails = false;
    }
    
    @Override
    public void trackUserDataCaptureSkipped()
    {
        super.trackUserDataCaptureSkipped();
        resetSessionTracking();
        capturingDetails = false;
    }
    
    
    @Override
    public void trackViewWillAppear(ViewController viewController)
    {
        super.trackViewWillAppear(viewController);
        
        // Starting here and stopping on disappearance means the countdown runs only while views
        // are on screen.
        startStopwatch();

        // The form stays pending until a document view appears.
        if (mustCaptureDetails)
            showCaptureFormAfterDelay(viewController);
    }
    
    @Override
    public void trackViewWillDisappear(ViewController viewController)
    {
        super.trackViewWillDisappear(viewController);
        // Cancelled first so no tick or finish fires between views.
        stopStopwatch();
        
        // Drops the delayed request made for the view going away; the next document view schedules
        // a new one.
        if (mustCaptureDetails && (viewController instanceof DocumentViewController))
        {
            // Cancel any pending request to show the form
            Dispatch.cancelPreviousPerformRequestsWithSelector(this, "captureUserDetails", null);
        }
    }
}
