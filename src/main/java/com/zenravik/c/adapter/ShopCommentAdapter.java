/*
 * Holds a growing list of shop comments for a list view. add appends a batch and clear starts over
 * with a new empty list, and both call notifyDataSetChanged so the view redraws. getView binds
 * phone, the time in parentheses, an optional community name and the content, and chooses a score
 * drawable from Score.
 */
package com.zenravik.c.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenravik.c.R;
import com.zenravik.c.model.GX_Comment;
import com.zenravik.c.utility.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ShopCommentAdapter extends BaseAdapter {

    /**
     * Shared by every getView call. It is valid only for the row currently being bound.
     */
    private ViewHolder holder;
    class ViewHolder{
        TextView tevPhone, tevTime, tevContent, tevCommunity;
        ImageView imvScore;
    }
    private Context ctx;

    private List<GX_Comment> comments;

    public ShopCommentAdapter(Context ctx) {
        super();
        // Starts empty, so getCount is 0 until the first add.
        this.comments = new ArrayList<>();
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    /**
     * Appends rather than replaces, so repeated calls accumulate, e.g. two batches of 10 give a
     * count of 20. addAll copies the elements into the adapter's own list, so later changes to
     * newlist's size do not affect it.
     */
    public void add(List<GX_Comment> newlist){
        comments.addAll(newlist);
        notifyDataSetChanged();
    }

    public void clear(){
        // Swaps in a new list instead of clearing the old one in place. Any list the adapter held
        // before stays untouched.
        comments = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public GX_Comment getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView != null){
            holder =(ViewHolder) convertView.getTag();
        }else {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(ctx).inflate(R.layout.holder_comment, null);
            holder.tevPhone = (TextView)convertView.findViewById(R.id.tevPhone);
            holder.tevTime = (TextView)convertView.findViewById(R.id.tevTime);
            holder.tevContent = (TextView)convertView.findViewById(R.id.tevContent);
            holder.tevCommunity = (TextView) convertView.findViewById(R.id.tevCommunity);
            holder.imvScore = (ImageView) convertView.findViewById(R.id.imvScore);
            convertView.setTag(holder);
        }
        GX_Comment item = getItem(position);

        holder.tevPhone.setText(item.UserPhone);
        holder.tevTime.setText("("+item.Time+")");
        // A missing or empty community name sets empty text, so a recycled view drops the previous
        // row's name.
        if(!StringUtility.isNullOrEmpty(item.UserCommunityName)){
            holder.tevCommunity.setText("("+item.UserCommunityName+")");
        }else {
            holder.tevCommunity.setText("");
        }

        holder.tevContent.setText(item.Content);

        // A Score outside 1–5 shows no score image, so a recycled view drops the previous row's.
        if(item.Score == 1)
            holder.imvScore.setBackgroundResource(R.drawable.score_1);
        else if(item.Score == 2)
            holder.imvScore.setBackgroundResource(R.drawable.score_2);
        else if(item.Score == 3)
            holder.imvScore.setBackgroundResource(R.drawable.score_3);
        else if(item.Score == 4)
            holder.imvScore.setBackgroundResource(R.drawable.score_4);
        else if(item.Score == 5)
            holder.imvScore.setBackgroundResource(R.drawable.score_5);
        else
            holder.imvScore.setBackgroundResource(0);

        return convertView;
    }
}
