/*
 * Shows an agent's progress through a tiered incentive plan. onCreateView inflates the layout and
 * caches its views, and refreshData, which must run only after that, fills them from an
 * IncentiveData. The bulk targets become step labels and incentive footers on a StepsView, and the
 * highest reached step and the gap to the next step are derived from the completed-task count. An
 * optional per-task bonus row is shown or hidden. When the plan has no bulk targets, the no-plan
 * layout is made visible instead.
 */
package obvalin.fragment.incentive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import obvalin.agent.sdk.R;
import obvalin.appdata.Restring;
import obvalin.model.incentive.BulkTaskTarget;
import obvalin.model.incentive.IncentiveData;
import obvalin.utility.customseekbar.StepsView;

public class IncentiveFragment extends Fragment {

    private StepsView mStepsView;
    private TextView afterTV, afterIncentiveTV, nextTasks, nextIncentive, totalCompletedTasks;
    private LinearLayout nextGoalLL, afterLL, planLL, noPlanLL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_tkn_incentive, container, false);
        mStepsView = (StepsView) view.findViewById(R.id.stepsView);
        nextGoalLL = (LinearLayout) view.findViewById(R.id.nextGoalLL);
        planLL = (LinearLayout) view.findViewById(R.id.planLL);
        noPlanLL = (LinearLayout) view.findViewById(R.id.noPlanLL);
        afterLL = (LinearLayout) view.findViewById(R.id.afterLL);
        afterTV = (TextView) view.findViewById(R.id.afterTV);
        afterIncentiveTV = (TextView) view.findViewById(R.id.afterIncentiveTV);
        nextTasks = (TextView) view.findViewById(R.id.nextTasks);
        nextIncentive = (TextView) view.findViewById(R.id.nextIncentive);
        totalCompletedTasks = (TextView) view.findViewById(R.id.totalCompletedTasks);
        return view;
    }

    /**
     * The plan layout is used only when plan info exists and has at least one bulk target. Each
     * target task string is later parsed with Integer.parseInt, so it must be a plain integer or a
     * NumberFormatException is thrown.
     */
    public void refreshData(IncentiveData incentiveData) {
        if (incentiveData.getPlanInfo() != null && incentiveData.getPlanInfo().getBulkTaskTarget().size() > 0) {
            planLL.setVisibility(View.VISIBLE);
            int completedTask = incentiveData.getCompletedTasks();
            int completedTaskStep = 0;
            String nextTaskGoal = "", nextIncentiveGoal = "";
            String labels[] = new String[incentiveData.getPlanInfo().getBulkTaskTarget().size()];
            String footer[] = new String[incentiveData.getPlanInfo().getBulkTaskTarget().size()];
            BulkTaskTarget bulkTaskTarget;
            for (int i = 0; i < incentiveData.getPlanInfo().getBulkTaskTarget().size(); i++) {
                bulkTaskTarget = incentiveData.getPlanInfo().getBulkTaskTarget().get(i);
                labels[i] = bulkTaskTarget.getTargetTask();
                footer[i] = bulkTaskTarget.getIncentive();
            }
            // completedTaskStep ends as one past the last index whose target is at most the
            // completed count. For example, targets 10, 20, 30 with 25 completed give step 2; with
            // zero completed it stays 0.
            if (completedTask > 0) {
                for (int i = 0; i < labels.length; i++) {
                    if (Integer.parseInt(labels[i]) <= (completedTask)) {
                        completedTaskStep = i + 1;
                    }
                }
            }
            // The final target decides whether a next goal exists; once completedTask reaches it,
            // the next-goal row is hidden and no next values are set.
            int lastBulkTask = Integer.parseInt(incentiveData.getPlanInfo().getBulkTaskTarget().get(incentiveData.getPlanInfo().getBulkTaskTarget().size() - 1).getTargetTask());
            nextGoalLL.setVisibility(completedTask >= lastBulkTask ? View.GONE : View.VISIBLE);
            if (completedTask < lastBulkTask) {
                // The last target exceeds completedTask here, so the step found above is always
                // below the array length and labels[step] is in range. With targets 10, 20, 30 and
                // 25 done, this shows 30 - 25 = 5 tasks and the third footer.
                int nextbulkPosition = completedTaskStep;
                nextTaskGoal = String.valueOf(Integer.parseInt(labels[nextbulkPosition]) - completedTask);
                nextIncentiveGoal = footer[nextbulkPosition];
                nextTasks.setText(nextTaskGoal);
                nextIncentive.setText(incentiveData.getCurrency().concat(nextIncentiveGoal));
            }

            // Old step views are removed first, so redrawing on each refresh does not add a second
            // set to the StepsView.
            mStepsView.removeAllViews();
            mStepsView
                    .init()
                    .setCompletedPosition(completedTaskStep)
                    .setLabels(labels)
                    .setFooters(footer)
                    .setCurrency(incentiveData.getCurrency())
                    .setBarColorIndicator(getContext().getResources().getColor(R.color.bar_top_value_color))
                    .setProgressColorIndicator(getContext().getResources().getColor(R.color.status_bar_color))
                    .setLabelColorIndicator(getContext().getResources().getColor(R.color.black))
                    .drawView();

            totalCompletedTasks.setText(" ".concat(String.valueOf(completedTask)));
            // The per-task row appears only when a per-task target exists with a positive
            // incentive. It reads the after label with the starting task number, then currency,
            // amount, "/" and the task label.
            if (incentiveData.getPlanInfo().getPertaskTarget() != null && incentiveData.getPlanInfo().getPertaskTarget().getIncentive() > 0) {
                afterLL.setVisibility(View.VISIBLE);
                afterTV.setText(Restring.getString(getActivity(), R.string.after).concat(" ").concat(String.valueOf(incentiveData.getPlanInfo().getPertaskTarget().getStartFromTask())));
                afterIncentiveTV.setText(incentiveData.getCurrency().concat(String.valueOf(incentiveData.getPlanInfo().getPertaskTarget().getIncentive())).concat("/").concat(Restring.getString(getActivity(), R.string.task_incentive)));
            } else {
                afterLL.setVisibility(View.GONE);
            }
        } else {
            noPlanLL.setVisibility(View.VISIBLE);
        }
    }
}
