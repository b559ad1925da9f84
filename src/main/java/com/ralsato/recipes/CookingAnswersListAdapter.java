/*
 * Supplies rows for a list of CookingAnswer items. Each row is built from the cookinganswercell
 * layout, and its view holder is cached in the row's tag. A row shows the question, the answer
 * (hidden when blank), an answered-by or pending line, and the creation date, all rendered from
 * HTML.
 */
package com.ralsato.recipes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralsato.recipes.objects.CookingAnswer;
import com.ralsato.recipes.objects.Recipe;
import com.ralsato.recipes.utils.Extensions;
import com.ralsato.recipes.utils.StringUtils;

import java.util.ArrayList;

public class CookingAnswersListAdapter extends BaseAdapter
{
    public Activity activity;
    public ArrayList<CookingAnswer> answers;
    /**
     * The inflater is static, so every adapter instance shares it and each constructor replaces
     * it.
     */
    private static LayoutInflater inflater = null;


    public CookingAnswersListAdapter(Activity a, ArrayList<CookingAnswer> answers)
    {
        activity = a;
        this.answers = answers;
        inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public int getCount()
    {
        return answers.size();
    }

    @Override
    public Object getItem(int position)
    {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is its position, so ids change if the list is reordered.
        return position;
    }

    public static class CookingAnswerCellView
    {
        public TextView cookingquestion;
        public TextView cookingans;
        public TextView cookingusername;
        public TextView answerdate;
    }

    public void startActivity(Recipe recipe) {
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi=convertView;
        CookingAnswerCellView holder;
        // Only new rows are inflated. A recycled row reuses the holder stored in its tag.
        if(convertView==null){
            vi = inflater.inflate(R.layout.cookinganswercell, null);

            holder=new CookingAnswerCellView();

            holder.cookingquestion = (TextView)vi.findViewById(R.id.cookingquestion);
            holder.cookingans = (TextView)vi.findViewById(R.id.cookingans);
            holder.cookingusername = (TextView)vi.findViewById(R.id.cookingusername);
            holder.answerdate = (TextView)vi.findViewById(R.id.answerdate);

            vi.setTag(holder);
        }        
        else{
            holder=(CookingAnswerCellView)vi.getTag();
        }

        if (position < answers.size() && answers != null) {

            CookingAnswer answer = answers.get(position);

            // A missing question clears the text, so a recycled row never shows the previous row's
            // question.
            if(answer.getQuestion() != null && holder.cookingquestion != null)
            	holder.cookingquestion.setText(Html.fromHtml(answer.getQuestion()));
            else if(holder.cookingquestion != null)
            	holder.cookingquestion.setText("");
            // A blank answer sets the view to GONE, so the row collapses instead of leaving an
            // empty gap.
            if(StringUtils.IsNotNullOrBlank(answer.getAnswer()))
            {
            	holder.cookingans.setText(Html.fromHtml(answer.getAnswer()));
            	holder.cookingans.setVisibility(View.VISIBLE);
            }
            else{
            	holder.cookingans.setText("");
            	holder.cookingans.setVisibility(View.GONE);
            }

            Resources res = activity.getResources();
            
            // A non-blank name is placed into the question_answered_by string. Otherwise the
            // question_pending text is shown.
            if(answer.getAnsweredByUserName() != null && holder.cookingusername != null 
            		&& StringUtils.IsNotNullOrBlank(answer.getAnsweredByUserName()))
            	holder.cookingusername.setText(Html.fromHtml(String.format(res.getString(R.string.question_answered_by), answer.getAnsweredByUserName())));
            else
            	holder.cookingusername.setText(Html.fromHtml(res.getString(R.string.question_pending)));
            
            // The creation date is formatted with the pattern "MMM-dd". Without a date, the field
            // is cleared.
            if(answer.getCreated() != null && holder.answerdate != null)
            	holder.answerdate.setText(Html.fromHtml(Extensions.FormatDate(answer.getCreated(), "MMM-dd")));
            else if(holder.answerdate != null)
            	holder.answerdate.setText("");

        }

        return vi;
    }

}
