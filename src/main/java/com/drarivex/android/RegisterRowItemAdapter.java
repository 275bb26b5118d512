/*
 * Binds RssItem objects to the shared row layout for the register list; each row shows the article
 * title, then the display date and the blog title on a second text view.
 */
package com.drarivex.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// NewsRegist画面用のリスト要
public class RegisterRowItemAdapter extends ArrayAdapter<RssItem> {
	
    private LayoutInflater layoutinflater;

    public RegisterRowItemAdapter(Context context, int resource, List<RssItem> objects) {
        super(context, resource, objects);
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RssItem item = getItem(position);

        // 1行分のレイアウトが作成されていなかったら作成する
        if (convertView == null) {
            // Recycled rows skip inflation and have both texts overwritten below, so no state from
            // a previous item survives.
            convertView = layoutinflater.inflate(R.layout.row, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setText(item.getTitle());

        TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
		// getDisplayDate drops the time-zone suffix, so this reads like "2016-04-04 00:00:00",
		// then a line break and the blog title.
		textView2.setText(item.getDisplayDate() + "\n" + item.getTopTitle());

        return convertView;
    }
}
