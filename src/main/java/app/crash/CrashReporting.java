/*
 * Enables crash, error and ANR reporting from feature checks, but only when e.p() returns true.
 * enableReports registers one callback per report feature with n_2.a, and each callback receives
 * whether that feature is on and enables the matching reporter. Crash shield, the ANR detector and
 * the thread checker are started only inside the crash-report callback, and only when their own
 * features also pass n_2.g.
 */
package app.crash;

import com.facebook.e;
import com.facebook.internal.n_2;

import app.crashreport.CrashReportSettings;
import app.crashshield.AnrDetector;
import app.anr.AnrReporter;
import app.errorreport.ErrorReporter;
import app.threadcheck.ThreadChecker;

public final class CrashReporting {
    public static final CrashReporting INSTANCE = new CrashReporting();

    private CrashReporting() {
    }

    public static final void enableReports() {
        if (e.p()) {
            n_2.a(n_2.b_2.CrashReport, enabled -> onCrashReportChecked(enabled));
            n_2.a(n_2.b_2.ErrorReport, enabled -> onErrorReportChecked(enabled));
            n_2.a(n_2.b_2.AnrReport, enabled -> onAnrReportChecked(enabled));
        }
    }

    private static final void onCrashReportChecked(boolean enabled) {
        if (enabled) {
            CrashReportSettings.INSTANCE.enable();
            if (n_2.g(n_2.b_2.CrashShield)) {
                CrashShield.enable();
                AnrDetector.enable();
            }
            if (n_2.g(n_2.b_2.ThreadCheck)) {
                ThreadChecker.enable();
            }
        }
    }

    private static final void onErrorReportChecked(boolean enabled) {
        if (enabled) {
            ErrorReporter.enable();
        }
    }

    private static final void onAnrReportChecked(boolean enabled) {
        if (enabled) {
            AnrReporter.enable();
        }
    }
}
