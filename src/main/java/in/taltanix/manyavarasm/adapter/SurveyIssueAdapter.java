/*
 * Builds one row per SurveyItem with the question, description, feedback box and YES/NO buttons
 * coloured by the item's current answer. Typing updates the item's feedback in memory. A button
 * tap sets the item's answer and status, and writes the answer, status and current feedback to
 * DbAdapter by store and question id. The tap then recolours the button pair. The database is
 * opened and closed around each write.
 */
package in.taltanix.manyavarasm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import in.taltanix.manyavarasm.R;
import in.taltanix.manyavarasm.bean.SurveyItem;
import in.taltanix.manyavarasm.database.DbAdapter;

import java.util.ArrayList;

/**
 * The store's previous issues. A tap on YES or NO saves that answer with the feedback typed so
 * far in the local issue table, where StoreIssuesActivity.checkCompleteSurvey reads it.
 */
public class SurveyIssueAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SurveyItem> surveyIssueList;
    /**
     * One instance per adapter, opened and closed around each write rather than kept open.
     */
    private DbAdapter _dbAdapter;

    public SurveyIssueAdapter(Context context, ArrayList<SurveyItem> surveyIssueList) {
        this.context = context;
        this.surveyIssueList = surveyIssueList;
        _dbAdapter = new DbAdapter(context);
    }

    @Override
    public int getCount() {
        return surveyIssueList.size();
    }

    @Override
    public Object getItem(int position) {
        return surveyIssueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows are not recycled, so the feedback box of one issue never shows another's text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = LayoutInflater.from(context).inflate(R.layout.row_survey_issue, parent, false);
        // Final so the listeners below can capture the same item for this row.
        final SurveyItem surveyItem = surveyIssueList.get(position);
        final Button btnYES = rowView.findViewById(R.id.btnYES);
        final Button btnNO = rowView.findViewById(R.id.btnNO);
        final EditText etFeedback = rowView.findViewById(R.id.etFeedback);
        ((TextView) rowView.findViewById(R.id.tvQuestion)).setText(surveyItem.getQuestion());
        ((TextView) rowView.findViewById(R.id.tvDescription)).setText(surveyItem.getDescription());
        // Restores the feedback kept on the item, so text typed before the list redraws is shown
        // again.
        etFeedback.setText(surveyItem.getFeedback_value());
        etFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // kept for the row's next drawing; saved with the next YES or NO tap
                surveyItem.setFeedback_value(s.toString());
            }
        });
        // The colours follow the stored answer; any value other than "yes" or "no", such as an
        // empty string, leaves both buttons grey.
        setButtons(btnYES, btnNO, surveyItem.getAnswer());

        btnYES.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // YES maps to status "1" and NO to "2". The feedback is read from the box at tap
                // time, so text typed after the tap reaches the table only with a later tap.
                saveAnswer(surveyItem, "yes", "1", etFeedback.getText().toString());
                setButtons(btnYES, btnNO, "yes");
            }
        });
        btnNO.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAnswer(surveyItem, "no", "2", etFeedback.getText().toString());
                setButtons(btnYES, btnNO, "no");
            }
        });
        return rowView;
    }

    private void saveAnswer(SurveyItem surveyItem, String answer, String status, String feedback) {
        surveyItem.setAnswer(answer);
        surveyItem.setStatus(status);
        // Opened just for this write and closed right after, so no connection stays open between
        // taps.
        _dbAdapter.open();
        _dbAdapter.updateIssueList(surveyItem.getStore_id(), surveyItem.getQuestion_id(), answer, status, feedback);
        _dbAdapter.close();
    }

    private void setButtons(Button btnYES, Button btnNO, String answer) {
        // The chosen button turns orange and the other grey, e.g. "no" gives a grey YES and an
        // orange NO.
        btnYES.setBackgroundColor(Color.parseColor(answer.equals("yes") ? "#FF682D" : "#C0C0C0"));
        btnNO.setBackgroundColor(Color.parseColor(answer.equals("no") ? "#FF682D" : "#C0C0C0"));
    }
}
