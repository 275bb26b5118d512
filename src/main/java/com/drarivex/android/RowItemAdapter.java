/*
 * Renders RssItem rows like the register list, but tints each title by whether its link appears in
 * the shared CommonParam favorite or history lists: blue for favorites, gray for history, black
 * otherwise.
 */
package com.drarivex.android;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.HashSet;
import java.util.List;

// 一覧表示画面用のリスト要
// 履歴・お気に入りに含まれる記事は文字色を変更する
public class RowItemAdapter extends ArrayAdapter<RssItem> {
	
    private LayoutInflater layoutinflater;

    public RowItemAdapter(Context context, int resource, List<RssItem> objects) {
        super(context, resource, objects);
        layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RssItem item = getItem(position);

        // 1行分のレイアウトが作成されていなかったら作成する
        if (convertView == null) {
            convertView = layoutinflater.inflate(R.layout.row, null);
        }

        TextView textView = (TextView) convertView.findViewById(R.id.textView);
        textView.setText(item.getTitle());

		// Reset to black first because a recycled row view keeps the color of the item it last
		// showed.
		textView.setTextColor(Color.BLACK);
		CommonParam cp = CommonParam.getInstance();
		// 履歴（グレー）・お気に入り（青色）は色を変える
		List<RssItem> favorite = cp.GetFavoriteNewsList();
		List<RssItem> history = cp.GetHistoryNewsList();
		int favorite_count = favorite.size(); 
		int history_count = history.size(); 
		// One loop walks both lists in step up to the longer length; an index past a list's size
		// is skipped for that list only.
		int itemcount = Math.max(favorite.size(), history.size());
		// Hashを使う
		HashSet<String> linkHash = new HashSet<String>();
		String link = item.getLink();
		linkHash.add(link);
		int i = 0;
		for(i = 0; i < itemcount; i++){
			// Favorite is tested before history at each index and ends the loop, while a history
			// hit keeps scanning, so a favorite always wins: history at index 0 and favorite at
			// index 4 gives gray, then blue.
			if(i < favorite_count && linkHash.contains(favorite.get(i).getLink()) == true){
				// 見つかったらループ終了
				textView.setTextColor(Color.BLUE);
				break;
			}
			if(i < history_count && linkHash.contains(history.get(i).getLink()) == true){
				textView.setTextColor(Color.GRAY);
			}
		}

        TextView textView2 = (TextView) convertView.findViewById(R.id.textView2);
		textView2.setText(item.getDisplayDate() + "\n" + item.getTopTitle());

        return convertView;
    }
}
