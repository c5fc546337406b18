/*
 * Writes messages and exception stack traces to the Android log at INFO level under the tag "JCC",
 * splitting long text across several log calls.
 */
package nav.sdk;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger
{
    public void logMessage(String s)
    {
        print(s);
    }

    public void logException(Throwable throwable)
    {
        // The trace starts on a new line, and a null throwable logs just that newline.
        StringBuffer sb = new StringBuffer();
        sb.append('\n');
        String trace;
        if(throwable == null)
        {
            trace = "";
        } else
        {
            StringWriter writer = new StringWriter();
            throwable.printStackTrace(new PrintWriter(writer));
            trace = writer.toString();
        }
        sb.append(trace);
        print(sb.toString());
    }

    private static void print(String s)
    {
        if(s == null)
            return;
        int i = 0;
        String s1 = s;
        // Log.println truncates long messages, so the rest is printed in further chunks
        do
        {
            // Each pass drops the first i characters, where i is the count Log.println returned.
            // On the first pass i is 0, so the whole text is tried first.
            s1 = s1.substring(i);
        }
        while((i = Log.println(Log.INFO, "JCC", s1)) > 0 && i < s1.length());
    }
}
