package BusinessLayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formatter of the log file: one line per record with time, level, source class and method,
 * and the message, e.g.
 * 2011-05-12 14:03:21.127 INFO BusinessLayer.AKiSFunctions.AKS_readFile: Enter
 *
 */
public class LogFormatter extends Formatter {

    /**
     * Line break ends every record; line breaks at the end of a message ("#####  START  #####
     * \n\n\n\n", "Exit FID: 3f00\n") are dropped so that each record stays on its own line.
     */
    @Override
    public String format(LogRecord record) {
        StringBuilder sb = new StringBuilder();
        sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
        sb.append(' ');
        sb.append(record.getLevel().getName());
        sb.append(' ');
        // kaynak sınıf ve metot bilinmiyorsa logger adı yazılır
        if (record.getSourceClassName() != null) {
            sb.append(record.getSourceClassName());
            if (record.getSourceMethodName() != null) {
                sb.append('.');
                sb.append(record.getSourceMethodName());
            }
        } else {
            sb.append(record.getLoggerName());
        }
        sb.append(": ");
        String message = formatMessage(record);
        if (message != null) {
            int end = message.length();
            while (end > 0 && (message.charAt(end - 1) == '\n' || message.charAt(end - 1) == '\r')) {
                end--;
            }
            sb.append(message, 0, end);
        }
        if (record.getThrown() != null) {
            sb.append(' ');
            sb.append(record.getThrown().toString());
        }
        sb.append(System.lineSeparator());
        return sb.toString();
    }
}
