/*
 * Feeds a grid with the photo list set by addAll plus one trailing add cell. Row views are
 * recycled, and each cell's image and label are reset so that a reused view does not keep the
 * previous photo.
 */
package in.taltanix.manyavarasm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.utility.CustomGallery;

import java.util.ArrayList;

/**
 * The survey question's photos, then one last cell that adds a photo.
 */
public class GalleryAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<CustomGallery> data = new ArrayList<>();

    /**
     * imageLoader may be null; image cells are then left blank.
     */
    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    public void addAll(ArrayList<CustomGallery> files) {
        // Replaces rather than appends, so each call shows exactly the list it is given.
        data.clear();
        data.addAll(files);
        notifyDataSetChanged();
    }

    /**
     * The grid only shows the question's photos, so there is no picking of several to switch on.
     */
    public void setMultiplePick(boolean isMultiplePick) {
    }

    @Override
    public int getCount() {
        // One more than the photos: with 3 photos the count is 4, positions 0 to 2 are images and
        // 3 is the add cell; with no photos there is only the add cell.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no item behind it, so it yields null.
        return position < data.size() ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_gallery, parent, false);
        }
        ImageView imgQueue = convertView.findViewById(R.id.imgQueue);
        boolean addCell = position == data.size();
        convertView.findViewById(R.id.tvAddPhoto).setVisibility(addCell ? View.VISIBLE : View.GONE);
        // Cleared first, because a recycled view would otherwise show an older photo until the new
        // one loads.
        imgQueue.setImageDrawable(null);
        if (!addCell && imageLoader != null) {
            imageLoader.displayImage("file://" + data.get(position).sdcardPath, imgQueue);
        }
        return convertView;
    }
}
