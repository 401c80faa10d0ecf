/*
 * Binds each poll question to a row with its title and a RadioGroup that is rebuilt from the
 * question's options on every bind. Each generated radio button carries its option index as a tag.
 * The group's checked-change listener maps the checked button back to that option and reports it
 * with the row's holder, position and question. The listener is set again only after all the new
 * buttons are in place.
 */
package com.my.tv.startfmmobile.adapter;

import ae.admedia.starfm.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.my.tv.startfmmobile.model.Poll;
import com.my.tv.startfmmobile.utils.CommonUtils;

import java.util.List;

/**
 * One row per poll question with its options as radio buttons; picking an option reports it
 * through onOptionSelected.
 */
public class PollAdapter extends RecyclerView.Adapter<PollAdapter.PollOptionHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Poll.PollQuestion> questions;
    private PollOptionListener listener;

    public interface PollOptionListener {
        void onOptionSelected(PollOptionHolder holder, int position, Poll.PollQuestion question, Poll.PollOption option);
    }

    public PollAdapter(Context context, List<Poll.PollQuestion> questions, PollOptionListener listener) {
        this.context = context;
        this.questions = questions;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public PollOptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PollOptionHolder(inflater.inflate(R.layout.cardview_poll_question, parent, false));
    }

    @Override
    public void onBindViewHolder(final PollOptionHolder holder, final int position) {
        final Poll.PollQuestion question = questions.get(position);
        holder.questionText.setText(question.getTitle());

        // A recycled row drops its old buttons without reporting their unchecking.
        holder.options.setOnCheckedChangeListener(null);
        holder.options.removeAllViews();
        final List<Poll.PollOption> options = question.getOptions();
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(context);
            // generateViewId gives each button a unique id, which RadioGroup needs to track the
            // checked button and to report it by id.
            button.setId(View.generateViewId());
            // The tag is the option's index in options; for example, checking the third button
            // reads tag 2 and reports options.get(2).
            button.setTag(i);
            button.setText(options.get(i).getTitle());
            holder.options.addView(button);
        }
        holder.options.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the check is cleared, which finds no view, so nothing is
                // reported.
                View checked = group.findViewById(checkedId);
                if (checked != null && listener != null) {
                    // question and options are the ones captured at this bind, so the report
                    // matches the buttons now in the group.
                    listener.onOptionSelected(holder, position, question, options.get((Integer) checked.getTag()));
                }
            }
        });
    }

    public class PollOptionHolder extends RecyclerView.ViewHolder {
        private final TextView questionText;
        private final RadioGroup options;

        public PollOptionHolder(View v) {
            super(v);
            questionText = v.findViewById(R.id.text_question);
            options = v.findViewById(R.id.radio_options);

            CommonUtils.setAntiAlias(questionText);
        }
    }
}
