/*
 * Shows one tutorial page: a caption and an optional image, passed in through the fragment
 * arguments by newInstance and read back when the view is created.
 */
package eu.jalvirix.hiengage.vfd.fragment.location.experience.tutorial;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

public class ExperienceTutorialPage extends Fragment {

	@LayoutRes
	private static final int LAYOUT = R.layout.location_experience_tutorail_inner_page;
	private static final String TAG = "ExperienceTutorialP";
	private static final String ARG_0 = "ARG_0";
	private static final String ARG_1 = "ARG_1";
	private String title;
	private String imagepath;

	/**
	 * Both values go into the arguments bundle rather than fields because the framework restores
	 * arguments, but not fields, when it destroys and recreates the fragment.
	 */
	public static ExperienceTutorialPage newInstance(final String caption, final String uilImagPath) {
		ExperienceTutorialPage fragment = new ExperienceTutorialPage();
		Bundle args = new Bundle();
		args.putString(ARG_0, caption);
		args.putString(ARG_1, uilImagPath);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework recreates fragments through this no-argument constructor, so it has to stay
	 * public and empty.
	 */
	public ExperienceTutorialPage() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.location_experience_tutorail_inner_page, container, false);
		title = getArguments().getString(ARG_0);
		imagepath = getArguments().getString(ARG_1);
		ImageView image = (ImageView) rootView.findViewById(R.id.location_experience_tutorial_image);
		TextViewWithFonts text = (TextViewWithFonts) rootView.findViewById(R.id.location_experience_tutorial_text);
		text.setText(title);
		// A null path skips the image loader and leaves the image view as the layout defines it,
		// while the caption is set either way.
		if (imagepath != null) {
			MyImageLoader.loadImageDoNotCrop(getActivity(), imagepath, image);
		}
		return rootView;
	}

}
