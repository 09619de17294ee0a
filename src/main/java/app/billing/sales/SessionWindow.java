/*
 * Tracks one process-wide activity window: touch stores the current time, and isActive is true
 * only within 180000 ms (three minutes) of it. An expired window is cleared, so it stays inactive
 * until the next touch.
 */
package app.billing.sales;

import java.util.Date;

public final class SessionWindow {

    public static void reset(){
        lastActivityTime = null;
    }

    public static boolean isActive(){
        if(lastActivityTime == null){
            return false;
        }
        long current = new Date().getTime();
        boolean result = (current - lastActivityTime <=  180000);
        if(result == false){
            lastActivityTime = null;
        }
        return result;
    }

    public static void touch(){
        lastActivityTime = new Date().getTime();
    }

    private static Long lastActivityTime;
}
