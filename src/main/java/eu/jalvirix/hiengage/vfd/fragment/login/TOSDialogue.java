/*
 * Shows a dialog whose title and body come from a stored message found by an info key. getInstance
 * puts the key into the arguments, and onCreateDialog takes the first message ID for that key from
 * the message database and loads that message. Its description is then placed in the text view
 * that createView builds.
 */
package eu.jalvirix.hiengage.vfd.fragment.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

public class TOSDialogue extends DialogFragment {

	private static final String ARG_CONTENT = "content";
	private static final int POPUP_LAYOUT = R.layout.location_cathedral_popup;

	public static TOSDialogue getInstance(final String infoKey) {
		TOSDialogue f = new TOSDialogue();
		Bundle args = new Bundle();
		args.putString(ARG_CONTENT, infoKey);
		f.setArguments(args);
		return f;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context cntx = getActivity();
		TypedValue typedValue = new TypedValue();
		cntx.getTheme().resolveAttribute(android.R.attr.alertDialogIcon, typedValue, true);

		// A missing argument gives an empty key rather than null.
		final String infoKey = getArguments().getString(ARG_CONTENT, "");
		String title = "";
		String text = "";
		// Any failure, such as get(0) throwing because no message matches the key, is caught and
		// printed, so the dialog still opens with an empty title and body.
		try {
			DbMesgHandler dbh = DbMesgHandler.getInstance(getActivity().getApplication());
			String mid = dbh.getMessagesIDByInfo(infoKey).get(0);
			HiEngageMessage msg = dbh.getMessageByID(mid);
			title = msg.getTitle();
			String desc = msg.getDescription();
			// The pattern is a backslash followed by a newline character, and each such pair
			// becomes the platform line separator.
			text = desc.replace("\\\n", System.getProperty("line.separator"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
				.setTitle(title)
				.setView(createView(text))
				.setPositiveButton(R.string.ok, null);
		return builder.create();
	}

	private View createView(final String text) {
		// With a null parent and attach set to false, the popup is inflated detached, and the
		// AlertDialog then takes it through setView.
		ViewGroup container = null;
		LayoutInflater infalter = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popup = infalter.inflate(POPUP_LAYOUT, container, false);
		@IdRes int TEXTID = R.id.location_cathedral_popup_text;
		TextViewWithFonts txt = (TextViewWithFonts) popup.findViewById(TEXTID);
		txt.setText(text);
		return popup;
	}


}
