/*
 * Binds one card of the `experience_poi_card_big` layout to a message held in a
 * `DuomoStoreMetadata2.MSgHolder`. `init` looks up the child views once and hides the kind icon
 * and kind label. `from` then fills in the title, description, row number, check state and first
 * image. The check state comes from the lock flag stored in the message database for the message's
 * id.
 */
package eu.jalvirix.hiengage.vfd.fragment.duomostore;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.db.DbMesgHandler;
import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

import me.torvilin.caspect.CImageView;

public class StorePreviewViewHolder2 extends RecyclerView.ViewHolder {
	/**
	 * Layout the holder expects; every id looked up in `init` must exist in it for the unchecked
	 * fields used by `from`.
	 */
	public static final int LAYOUT = R.layout.experience_poi_card_big;
	public ImageView image;
	public ImageView numbered_icon;
	public TextView numbered_icon_number;
	public CImageView kindicon;
	public CImageView arrow;
	public CImageView check;
	public TextViewWithFonts kindText;
	public TextViewWithFonts title;
	private Context cntx;
	public TextViewWithFonts desc;

	private View rootview;

	private static final int ID_chack = R.id.location_experience_detail_check;
	private static final int ID_arrow = R.id.location_experience_detail_arrow;
	private static final int ID_kind_icon = R.id.location_experience_detail_type_icon;
	private static final int ID_image = R.id.location_experience_detail_image;
	private static final int ID_desc = R.id.location_experience_detail_desc;
	private static final int ID_kind = R.id.location_experience_detail_event_kind;
	private static final int ID_title = R.id.location_experience_detail_title;
	private static final int ID_icon = R.id.location_experience_detail_numbered_icon;

	/**
	 * `cntx` is only used by `from` for the database lookup, so setting it after `init` is enough
	 * as long as `from` is called after construction.
	 */
	public StorePreviewViewHolder2(Context cntx, View itemView) {
		super(itemView);
		init(itemView);
		this.cntx = cntx;
	}

	void init(View rootv) {
		rootview = rootv;

		image = ((ImageView) rootview.findViewById(ID_image));
		numbered_icon = ((ImageView) rootview.findViewById(ID_icon));
		kindicon = ((CImageView) rootview.findViewById(ID_kind_icon));
		// Only these two views are null-checked. The kind icon is made INVISIBLE, so it keeps its
		// space, while the kind text is GONE, so its space collapses.
		if (kindicon != null)
			kindicon.setVisibility(View.INVISIBLE);
		arrow = ((CImageView) rootview.findViewById(ID_arrow));
		check = ((CImageView) rootview.findViewById(ID_chack));
		kindText = (TextViewWithFonts) rootview.findViewById(ID_kind);
		if (kindText != null)
			kindText.setVisibility(View.GONE);
		title = (TextViewWithFonts) rootview.findViewById(ID_title);
		desc = (TextViewWithFonts) rootview.findViewById(ID_desc);
		numbered_icon_number = (TextView) rootview.findViewById(R.id.location_experience_detail_numbered_icon_number);

	}

	public View getView() {
		return rootview;
	}

	/**
	 * A null holder leaves the views showing whatever was bound last.
	 */
	public void from(DuomoStoreMetadata2.MSgHolder msgHolder) {
		if (msgHolder != null) {
			msgHolder.getMetadata();
			HiEngageMessage msg = msgHolder.getMsg();
			msg.isLocked();
			// The check state is read from the database by message id on the calling thread, once
			// per bind.
			boolean syncMsgIsLocked = DbMesgHandler.getInstance(cntx).isMessageWithIdLocked(msg.getId());
			title.setText(msg.getTitle());
			desc.setText(msg.getDescription());
			// The number shown is the holder's index field, e.g. index 3 shows "3".
			numbered_icon_number.setText(String.valueOf(msgHolder.index));
			// Selected means not locked in the database.
			check.setSelected(!syncMsgIsLocked);
			// Clearing first stops a recycled holder from showing a previous card's image while
			// the new one loads, or when this message has no image.
			image.setImageDrawable(null);
			// `get(0)` throws when the image list is empty or null. The exception is swallowed, so
			// the image stays cleared.
			try {
				String imagefile = msg.getFile_image().get(0);
				if (imagefile != null)
					MyImageLoader.loadImage(getView().getContext(), "file://" + imagefile, image);
			} catch (Exception e2) {

			}
		}

	}

}
