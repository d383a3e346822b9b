package eu.jalvirix.hiengage.vfd.fragment.location.experience;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.jalvirix.hiengage.lib.messages.model.HiEngageMessage;
import eu.jalvirix.hiengage.vfd.R;
import eu.jalvirix.hiengage.vfd.model.PoiMetadata;
import eu.jalvirix.hiengage.vfd.utils.images.MyImageLoader;
import eu.jalvirix.hiengage.vfd.views.TextViewWithFonts;

import me.torvilin.caspect.CImageView;

public class PoiPreviewViewHolder2 extends RecyclerView.ViewHolder {

    private final static int ID_kind = R.id.location_experience_detail_event_kind;
    private final static int ID_kind_icon = R.id.location_experience_detail_type_icon;

    private final static int ID_image = R.id.location_experience_detail_image;
    private final static int ID_icon = R.id.location_experience_detail_numbered_icon;
    private final static int ID_arrow = R.id.location_experience_detail_arrow;
    private final static int ID_chack = R.id.location_experience_detail_check;

    private final static int ID_title = R.id.location_experience_detail_title;
    private final static int ID_desc = R.id.location_experience_detail_desc;

    private View rootview;

    public ImageView image;
    public ImageView numbered_icon;
    public TextView numbered_icon_number;
    public CImageView arrow;
    public CImageView check;

    public CImageView kindicon;
    public TextViewWithFonts kindText;

    public TextViewWithFonts title;
    public TextViewWithFonts desc;

    public static final int LAYOUT = R.layout.experience_poi_card_big;

    /**
     * init already sets rootview, and the assignment after it sets the same view again.
     */
    public PoiPreviewViewHolder2(View itemView) {
        super(itemView);
        init(itemView);
        rootview = itemView;
    }

    /**
     * findViewById returns null for ids absent from the layout; title, desc, number, kindText and
     * image are null-checked before use, while kindicon and check are used directly.
     */
    void init(View rootview){
        this.rootview = rootview;

        image = (ImageView) rootview.findViewById(ID_image);
        numbered_icon = (ImageView) rootview.findViewById(ID_icon);
        kindicon = (CImageView) rootview.findViewById(ID_kind_icon);

        arrow = (CImageView) rootview.findViewById(ID_arrow);
        check = (CImageView) rootview.findViewById(ID_chack);

        kindText = (TextViewWithFonts) rootview.findViewById(ID_kind);

        title = (TextViewWithFonts) rootview.findViewById(ID_title);
        desc = (TextViewWithFonts) rootview.findViewById(ID_desc);
        numbered_icon_number = (TextView) rootview.findViewById(R.id.location_experience_detail_numbered_icon_number);
    }

    public View getView(){return this.rootview;}

    /**
     * Called on every bind, so each field is overwritten to clear values left from a recycled row.
     */
    public void from(PoiMetadata.MSgHolder hh) {

        // A null holder leaves every view as it was.
        if(hh == null) {
            return;
        }

        PoiMetadata md = hh.getMetadata();
        HiEngageMessage msg = hh.getMsg();
        boolean locked = msg.isLocked();

        // Any failure while reading the category name is ignored and the previous text remains.
        try {
            if(kindText != null)
                kindText.setText( hh.getMetadata().getCathegoryName() );
        } catch(Exception e) {
        }

        kindicon.setImageResource(md.getIcon());

        if(title != null) title.setText(msg.getTitle());
        if(desc != null) desc.setText(msg.getSubtitle());
        if(numbered_icon_number != null) numbered_icon_number.setText( md.getIndexString() );

        // the check is shown selected only for unlocked messages
        if(locked){
            check.setSelected(false);
        } else {
            check.setSelected(true);
        }

        // The old image is cleared first so a recycled card never shows the previous picture, even
        // when no path exists or loading fails.
        if (image != null) image.setImageDrawable(null);
        try{
            String path = (String) msg.getFile_image().get(0);
            if (path != null) {
                final String uri = "file://" + path;
                MyImageLoader.loadImage(getView().getContext(), uri, image);
            }
        } catch(Exception e){
        }
    }



}
