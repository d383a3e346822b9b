/*
 * Groups unrelated static helpers over locale, intents, HTML text and screen density, plus a small
 * wrapper for view lookups. The static methods keep no state and work only from their arguments,
 * the default locale or the given context.
 */
package eu.jalvirix.hiengage.vfd.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.IdRes;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import eu.jalvirix.hiengage.vfd.net.ServiceRequest;

import java.util.Collection;
import java.util.Locale;

public class Utils {

    /**
     * "it" on an Italian device, "en" on any other.
     */
    public static String getLangBinary() {
        return "it".equals(getLang(null)) ? "it" : "en";
    }

    /**
     * A null lang gives the language of the current locale, e.g. "it".
     */
    public static String getLang(String lang) {
        return lang != null ? lang : Locale.getDefault().getLanguage();
    }

    public static void openLink(Context cntx, String url) {
        // ACTION_VIEW lets the system pick an app for the URL, and startActivity throws if no app
        // can handle it.
        cntx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openBuyLinkPage(Context cntx) {
        openLink(cntx, RemoteSettings.getTicketLink(cntx));
    }

    /**
     * Html with lists handled by ListViewTagHandler.
     */
    public static Spanned getSpannable(String html) {
        return Html.fromHtml(html, null, new ListViewTagHandler());
    }

    public static String getCommaDelimitedString(Collection<String> strings) {
        return ServiceRequest.toCommaDelimitedString(strings);
    }

    public static int getPixelsFromDp(Context cntx, int dp) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dp at density 1.5 gives 4.5, plus
        // 0.5 makes 5.0, so the result is 5 where plain truncation would give 4.
        return (int) (dp * cntx.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Shorthand for lookups in one root view: V.in(root).find(R.id.x).
     */
    public static class V {
        private final View root;

        private V(View root) {
            this.root = root;
        }

        public static V in(View root) {
            return new V(root);
        }

        public View find(@IdRes int id) {
            return root.findViewById(id);
        }
    }
}
