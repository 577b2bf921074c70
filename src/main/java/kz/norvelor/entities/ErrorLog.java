/*
 * Public-field error report; only ErrorLogId has Gson's Expose mark, which counts when Gson skips
 * unmarked fields.
 */
package kz.norvelor.entities;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class ErrorLog {
		public String  Cause;
        public String Information;
        public String StackTrace;
        public Date LocalTime;
        @Expose
        public Integer ErrorLogId;
}
