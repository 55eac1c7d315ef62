/*
 * Binds a list of SBook entries to rows that show a title, an author line, a cover image and a
 * recommend button. getView reuses rows through a HoldView and sizes the cover from the screen
 * width. It loads the cover through the shared AsyncImageLoader and stores the URL as the image
 * view's tag, so a late callback finds only a row that still shows that URL. Tapping the button
 * runs promotionData, which sends the opposite of the book's isZan state in a background task. On
 * success it flips isZan in the shared list and calls notifyDataSetChanged, so getView restyles
 * the button from the new flag.
 */
package com.zaldario.reading.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldario.reading.R;
import com.zaldario.reading.entity.SpeciaBeanParser.SBook;
import com.zaldario.reading.message.FlyMessage;
import com.zaldario.reading.utils.AsyncImageLoader;
import com.zaldario.reading.utils.AsyncImageLoader.ImageCallback;
import com.zaldario.reading.utils.Utils;

import java.util.List;

public class SearchPromotionAdapter extends BaseAdapter {
    /**
     * The list that is rendered here and changed by promotionData; getList returns this same
     * object, so changes made through it show only after notifyDataSetChanged.
     */
    private List<SBook> tags;
    private LayoutInflater inflater;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Searched by tag in the image callback to find the row that still shows a given cover URL.
     */
    private ListView listView;
    private Activity activity;

    public SearchPromotionAdapter(Context context, List<SBook> tags,
                                  ListView listView) {
        this.inflater = LayoutInflater.from(context);
        this.tags = tags;
        this.listView = listView;
        // The cast requires an Activity rather than any Context; any other Context type throws
        // ClassCastException here.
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
            convertView = inflater.inflate(R.layout.searchl_promotion_adapter,
                    null);
            hold.tagText = (TextView) convertView.findViewById(R.id.pro_name);
            hold.tagNum = (ImageView) convertView.findViewById(R.id.pro_img);
            hold.recommendText = (TextView) convertView
                    .findViewById(R.id.good_book_comm_num);
            hold.author = (TextView) convertView.findViewById(R.id.pro_author);
            hold.promotionBtn = (LinearLayout) convertView
                    .findViewById(R.id.good_book_zan_layout);
            hold.proIMg = (ImageView) convertView
                    .findViewById(R.id.good_book_comm_img);
            // The cover is a third of the screen width minus 32 density-scaled pixels wide, and
            // 1.43 times that high; for example, width 1080 and density 3 give 360 - 96 = 264 by
            // 377 pixels.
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
            // Both inner layouts get full width and a height of 100 times Utils.getPhoneHDensity.
            // This is applied only when the row is inflated, because recycled rows keep their
            // params.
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
        // An author equal to the text "null" gives an empty line. Clearing the line matters
        // because a recycled row would otherwise keep the previous book's author.
        if (!ads.getAuthor().equals("null")) {
            String s = "作者： " + ads.getAuthor();
            SpannableString spanString = new SpannableString(s);
            ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#808396"));
            // The gray span covers characters 0 to 2, the three-character label before the space,
            // so the author name keeps the default color.
            spanString.setSpan(span, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            hold.author.setText(spanString);
            hold.author.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                    (int) (Utils
                            .getTextSize(activity) * 9));
        } else {
            hold.author.setText("");
        }
        if (ads.getImg() != null && !ads.getImg().equals("")) {
            String appIconUrl = Utils.getUrl(ads.getImg());
            // findViewWithTag matches this tag in the callback; a row rebound to another book
            // carries a different URL and is not found.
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
            // A non-null return is drawn at once; null shows the default image, which the callback
            // replaces only if a view still carries this URL.
            if (cachedImage == null) {
                hold.tagNum.setImageResource(R.drawable.default_image);
            } else {
                hold.tagNum.setImageBitmap(cachedImage);
            }
        } else {
            // Clearing the tag keeps a pending callback for this recycled view's previous URL from
            // finding it and drawing the wrong cover.
            hold.tagNum.setTag(null);
            hold.tagNum.setImageResource(R.drawable.default_image);
        }

        // isZan 0 means the book is not yet recommended, which gives a green, clickable button;
        // any other value shows the success style.
        if (ads.getIsZan() == 0) {
            hold.promotionBtn.setBackgroundResource(R.drawable.green_corners_normal);
            hold.recommendText.setText("推\t  荐");
            hold.promotionBtn.setClickable(true);
            hold.proIMg.setBackgroundResource(R.drawable.btn_commend_0);
            hold.recommendText.setTextColor(activity.getResources().getColor(
                    R.color.white));
        } else {
            hold.promotionBtn.setBackgroundResource(R.drawable.black_corners_normal);
            hold.recommendText.setText("推荐成功");
            hold.proIMg.setBackgroundResource(R.drawable.btn_commend_1);
            hold.promotionBtn.setClickable(false);
            hold.recommendText.setTextColor(activity.getResources().getColor(
                    R.color.front_color6));
        }

        hold.promotionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // position is captured on each bind, so the listener sends the request for the
                // book this row showed when the listener was set.
                promotionData(position);
            }
        });
        // Setting a listener makes the button clickable again: only a row not yet recommended is.
        hold.promotionBtn.setClickable(ads.getIsZan() == 0);

        return convertView;
    }

    private void promotionData(final int pos) {
        // Only the network call runs in doInBackground; the flag change in onPostExecute runs on
        // the UI thread, where getView also reads tags.
        AsyncTask<Void, Void, Void> promotionTask = new AsyncTask<Void, Void, Void>() {
            // Each request keeps its own result, so a later tap cannot reset it before it is handled.
            private boolean isSuccess;

            protected void onPreExecute() {
                isSuccess = false;
            }

            @Override
            protected Void doInBackground(Void... params) {
                FlyMessage flyMessage = new FlyMessage(
                        activity);
                // op is the requested new state: 0 when the book is already recommended (isZan 1),
                // otherwise 1.
                int op = tags.get(pos).getIsZan() == 1 ? 0 : 1;
                isSuccess = flyMessage.promotion(tags.get(pos).getId(), op);
                return null;
            }

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Only a successful request flips isZan. notifyDataSetChanged then re-runs
                // getView, which restyles the button and its clickability from the new value; on
                // failure the flag and style stay as they were.
                if (isSuccess) {
                    if (tags.get(pos).getIsZan() == 0) {
                        tags.get(pos).setIsZan(1);
                    } else {
                        tags.get(pos).setIsZan(0);
                    }
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(activity,
                            "提交数据失败", Toast.LENGTH_SHORT)
                            .show();
                }
            }

        };
        promotionTask.execute();
    }

    /**
     * Child views of one row, cached as the row's tag; tagNum is the cover image and proIMg is the
     * icon inside the button.
     */
    class HoldView {
        LinearLayout promotionBtn;
        TextView tagText, author, recommendText;
        ImageView tagNum, proIMg;
        RelativeLayout layout, layout1;
    }
}
