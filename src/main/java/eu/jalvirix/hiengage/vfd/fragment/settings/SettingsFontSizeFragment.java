/*
 * Lets the user pick a font scale with a seek bar and previews it on a sample
 * TextWithFontsAndSize. The seek bar shows the scale minus 50. Each move is snapped down to a
 * multiple of 40, and the chosen percentage is passed, with a fixed tag, to
 * TextWithFontsAndSize.requestFontSizeChange.
 */
package eu.jalvirix.hiengage.vfd.fragment.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.fragment.FragmentWithTitleAndBackArrow;
import eu.jalvirix.hiengage.vfd.utils.logs.GaSingleton;
import eu.jalvirix.hiengage.vfd.views.TextWithFontsAndSize;

public class SettingsFontSizeFragment extends FragmentWithTitleAndBackArrow{

	private static final int LAYOUT = R.layout.settings_subsection_font_size;
	private View rootView;
	private LayoutInflater inflater;
	private Context cntx;
	SeekBar sizeSelector;
	TextWithFontsAndSize text;
	
	@Override
	protected String getTitle() {
		return getResources().getString(R.string.settings_menu_font_size);
	}
	
	@Override
	public int getColor() {
		return getResources().getColor(R.color.istituzionale);
	}

	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
		rootView = inflater.inflate(LAYOUT, container, false);
		this.inflater = inflater;
		cntx = getActivity();
		init(rootView);
		return rootView;
	}

	private void init(View rootView)
	{
		sizeSelector = (SeekBar) rootView.findViewById(R.id.settings_fontsize_seekbar);
		text = (TextWithFontsAndSize) rootView.findViewById(R.id.settings_fontsize_text);
		// The sample text gets the same tag that updateFontsSize passes, tying the preview to the
		// requested change.
		text.setTag("eu.jalvirix.hiengage.vfd.userinfo.MESSAGE_DESCRIPTION_TextWithFontsAndSize_TAG");
		sizeSelector.setMax(100);

		int scale = text.getFontScale();
		// The offset of 50 maps a font scale of 50 to 150 onto the 0–100 bar. For example, a scale
		// of 90 puts the thumb at 40.
		sizeSelector.setProgress(scale - 50);

		sizeSelector.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar2) {				
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Integer division snaps the bar to 0, 40 or 80, giving percentages of 50, 90 or
				// 130. For example, progress 73 becomes 40, which gives 90. The setProgress call
				// fires this listener again with an already-snapped value, which snaps to itself.
				progress = progress / 40 * 40;//snap down to a multiple of 40
				seekBar.setProgress(progress);
				updateFontsSize(progress+50);
			}
		});
	}

	private void updateFontsSize(int percent)
	{
		TextWithFontsAndSize.requestFontSizeChange(percent, "eu.jalvirix.hiengage.vfd.userinfo.MESSAGE_DESCRIPTION_TextWithFontsAndSize_TAG");
	}

	@Override
	public void onResume() {
		super.onResume();
		GaSingleton.getInstance(getActivity()).sendScreenView("Dimensioni Font");
	}

}
