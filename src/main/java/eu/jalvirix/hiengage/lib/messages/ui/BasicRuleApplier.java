/*
 * Parses a JSON rule set, a label with a list of BasicRule entries, into a private Rule holder.
 * The Gson result built in the constructor replaces the default instance.
 */
package eu.jalvirix.hiengage.lib.messages.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * This class is used to trigger rules
 */

public class BasicRuleApplier {

    private class Rule {
        String label = "";
        ArrayList<BasicRule> rules;
    }

    private Rule rule = new  Rule();

    public BasicRuleApplier (String ruleJSON) {
        Gson gson = new Gson();
        Type ruleType = new TypeToken<Rule>(){}.getType();
        rule = gson.fromJson(ruleJSON, ruleType);


    }
}
