/*
 * Formats a time given in whole seconds since the epoch as hour and minute. A date or weekday is
 * added in front when the time is not today.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class TimeFormat {
    public static int currentTimeSeconds() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    public static String formatTime(int targetTime) {
        // One calendar in the default time zone first gives today's day of the month, then is
        // reused for the target time.
        Calendar now = Calendar.getInstance();
        now.setTimeZone(TimeZone.getDefault());
        now.setTime(new Date());
        int today = now.get(Calendar.DAY_OF_MONTH);

        now.setTime(new Date(((long) targetTime) * 1000));
        int targetDay = now.get(Calendar.DAY_OF_MONTH);
        int targetHour = now.get(Calendar.HOUR_OF_DAY);
        int targetMinute = now.get(Calendar.MINUTE);

        StringBuffer period = new StringBuffer();
        // Times older than 259200 seconds show day.month before the time, so 5 March at 9:07 reads
        // "5.3 09:07".
        if (currentTimeSeconds() - targetTime > 259200) {
            period.append(targetDay);
            period.append(".");
            period.append(now.get(Calendar.MONTH) + 1);
            period.append(" ");
        } else if (today != targetDay) {
            switch (now.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    period.append("Sun");
                    break;
                case Calendar.MONDAY:
                    period.append("Mon");
                    break;
                case Calendar.TUESDAY:
                    period.append("Tue");
                    break;
                case Calendar.WEDNESDAY:
                    period.append("Wed");
                    break;
                case Calendar.THURSDAY:
                    period.append("Thu");
                    break;
                case Calendar.FRIDAY:
                    period.append("Fri");
                    break;
                case Calendar.SATURDAY:
                    period.append("Sat");
                    break;
            }
            period.append(" ");
        }

        // Hours and minutes are padded to two digits.
        if (targetHour < 10) {
            period.append("0");
        }
        period.append(targetHour);
        period.append(":");
        if (targetMinute < 10) {
            period.append("0");
        }
        period.append(targetMinute);

        return period.toString();
    }
}
