/*
 * Binds a list of SBook entries to rows that show a cover, a title, a recommendation line and an
 * author line. getView reuses rows through a HoldView and sizes the cover from the screen width.
 * It builds each cover URL from Const.PirHost and the stored path and passes it to the shared
 * AsyncImageLoader. The URL is stored as the cover view's tag, and the load callback looks the
 * view up in listView by that tag, so a bitmap lands only on a row that still shows that URL.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.SpeciaBeanParser.SBook;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Const;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class SpecialListAdapter extends BaseAdapter {
    /**
     * The list that is rendered here; getList returns this same object, so changes made through it
     * show only after notifyDataSetChanged.
     */
    private List<SBook> tags;
    private LayoutInflater inflater;
    private AsyncImageLoader asyncImageLoader;
    private ListView listView;
    private Activity activity;

    public SpecialListAdapter(Context context, List<SBook> tags,
                              ListView listView) {
        this.inflater = LayoutInflater.from(context);
        this.tags = tags;
        this.listView = listView;
        // The cast requires an Activity context; any other Context throws ClassCastException.
        activity = (Activity) context;
        asyncImageLoader = AsyncImageLoader.getInstance();
    }

    public List<SBook> getList() {
        return tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HoldView hold = null;
        if (convertView == null) {
            hold = new HoldView();
            convertView = inflater
                    .inflate(R.layout.special_list_adapter, null);
            hold.tagText = (TextView) convertView.findViewById(R.id.pro_name);
            hold.tagNum = (ImageView) convertView.findViewById(R.id.pro_img);
            hold.summer = (TextView) convertView
                    .findViewById(R.id.pro_summary);
            hold.author = (TextView) convertView.findViewById(R.id.pro_author);
            // The cover is a third of the screen width minus 32 density-scaled pixels wide, and
            // 1.43 times that high; at width 720 and density 2 this gives 240 - 64 = 176 by 251
            // pixels.
            int wid = (int) ((Utils.getPhoneWidth(activity) / 3f) - (Utils.getDensity(activity) * 4 * 8));
            int hig = (int) (wid * 1.43);
            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                    wid, hig);
            lp2.setMargins((int) (Utils.getDensity(activity) * 15), 0, 0, 0);
            lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            hold.tagNum.setLayoutParams(lp2);

            hold.layout = (RelativeLayout) convertView
                    .findViewById(R.id.layout1);
            hold.layout1 = (RelativeLayout) convertView
                    .findViewById(R.id.layout2);
            // The inner layouts get full width and a height of 100 times Utils.getPhoneHDensity.
            // This is applied only at inflation, because recycled rows keep their params.
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                    LayoutParams.FILL_PARENT,
                    (int) (Utils.getPhoneHDensity(activity) * 100));
            hold.layout.setLayoutParams(lp3);
            hold.layout1.setLayoutParams(lp3);
            convertView.setTag(hold);
        } else {
            hold = (HoldView) convertView.getTag();
        }

        final SBook ads = tags.get(position);
        hold.tagText.setText(ads.getTitle());
        hold.tagText.setPadding(0,
                (int) (Utils.getPhoneHDensity(activity) * 2), 0, 0);
        hold.tagText
                .setTextSize(
                        TypedValue.COMPLEX_UNIT_DIP,
                        (int) (Utils
                                .getTextSize(activity) * 10));
        // A recommendation equal to the text "null" clears the line, which also wipes text left
        // over from a recycled row.
        if (!ads.getRecommend().equals("null")) {
            String s = "推荐语： " + ads.getRecommend();
            SpannableString spanString = new SpannableString(s);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#808396"));
            // The gray span covers the first four characters, the label and its colon, so the
            // recommendation text keeps the default color.
            spanString.setSpan(span, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hold.summer.setText(spanString);
            hold.summer.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    (int) (Utils
                            .getTextSize(activity) * 9));
        } else {
            hold.summer.setText("");
        }
        // The author follows the same rule: the literal "null" clears the field; otherwise only
        // the three-character label is grayed.
        if (!ads.getAuthor().equals("null")) {
            String s = "作者： " + ads.getAuthor();
            SpannableString spanString = new SpannableString(s);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#808396"));
            spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hold.author.setText(spanString);
            hold.author.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    (int) (Utils
                            .getTextSize(activity) * 9));
        } else {
            hold.author.setText("");
        }
        if (ads.getImg() != null && !ads.getImg().equals("")) {
            // The cover URL is Const.PirHost followed by the stored path, and this exact string
            // serves as both the view tag and the loader key.
            String appIconUrl = Const.PirHost + ads.getImg();
            hold.tagNum.setTag(appIconUrl);
            // 异步加载图片
            Bitmap cachedImage = asyncImageLoader.loadDrawable(appIconUrl,
                    new ImageCallback() {
                        @Override
                        public void imageLoaded(Bitmap imageDrawable,
                                                String imageUrl) {
                            ImageView imageViewByTag = (ImageView) listView
                                    .findViewWithTag(imageUrl);
                            if (imageDrawable != null && imageViewByTag != null) {
                                imageViewByTag.setImageBitmap(imageDrawable);
                            }
                        }
                    });
            // A cached bitmap is drawn at once; null leaves the default image until the callback
            // finds a view tagged with this URL.
            if (cachedImage == null) {
                hold.tagNum.setImageResource(R.drawable.default_image);
            } else {
                hold.tagNum.setImageBitmap(cachedImage);
            }
        } else {
            // Clearing the tag keeps a pending callback for the recycled view's old URL from
            // finding it and drawing another book's cover.
            hold.tagNum.setTag(null);
            hold.tagNum.setImageResource(R.drawable.default_image);
        }
        return convertView;
    }

    class HoldView {
        /**
         * Views of one row, cached as the row's tag; summer is the recommendation line and tagNum
         * is the cover image.
         */
        TextView tagText, author, summer;
        ImageView tagNum;
        RelativeLayout layout, layout1;
    }
}
