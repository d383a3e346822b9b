package eu.jalvirix.hiengage.vfd.utils;

import android.text.Editable;
import android.text.Html;

import org.xml.sax.XMLReader;

import java.util.Stack;

/**
 * Renders ul/ol/li as text lines: "• " for ul items, "1. ", "2. "... for ol items, one tab per
 * enclosing list. Newer platforms handle these tags themselves and never call it.
 */
public class ListViewTagHandler implements Html.TagHandler {

    // one entry per open list: -1 for ul, else the last number given in the ol
    private final Stack<Integer> lists = new Stack<>();

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul") || tag.equalsIgnoreCase("ol")) {
            if (opening) {
                lists.push(tag.equalsIgnoreCase("ul") ? -1 : 0);
            } else if (!lists.isEmpty()) {
                lists.pop();
            }
            newLine(output);
        } else if (tag.equalsIgnoreCase("li")) {
            newLine(output);
            if (opening) {
                for (int i = 1; i < lists.size(); i++)
                    output.append('\t');
                if (lists.isEmpty() || lists.peek() < 0) {
                    output.append("• ");
                } else {
                    int n = lists.pop() + 1;
                    lists.push(n);
                    output.append(n + ". ");
                }
            }
        }
    }

    private static void newLine(Editable output) {
        if (output.length() > 0 && output.charAt(output.length() - 1) != '\n')
            output.append('\n');
    }
}
