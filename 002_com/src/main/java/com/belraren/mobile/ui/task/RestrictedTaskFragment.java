/*
 * Shows an update prompt whose title and two text lines come from ConfigManager, with a button
 * that opens the app's store listing. createFragment decides what the task tab gets: TaskFragment
 * when tasks are enabled in ConfigManager, otherwise this prompt.
 */
package com.belraren.mobile.ui.task;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belraren.mobile.ui.BaseFragment;
import com.belraren.shortvideo.R;

import app.util.ConfigManager;

public class RestrictedTaskFragment extends BaseFragment {

    private View bindPromptViews(View view) {
        ((TextView)view.findViewById(R.id.txt_prompt_title)).setText(ConfigManager.getInstance().getUpdateMessageTitle());
        ((TextView)view.findViewById(R.id.txt_prompt_content)).setText(ConfigManager.getInstance().getUpdateMessageContent1());
        ((TextView)view.findViewById(R.id.txt_prompt_update)).setText(ConfigManager.getInstance().getUpdateMessageContent2());

        view.findViewById(R.id.btn_update).setOnClickListener(v->{
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.belraren.shortvideo"));
            // Falls back to the https listing when the fragment has no activity or no installed
            // app resolves the market: URI.
            if(getActivity() == null || intent.resolveActivity(getActivity().getPackageManager()) == null) {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.belraren.shortvideo"));
            }
            startActivity(intent);
        });
        return view;
    }

    /**
     * The enabled flag is read only when this is called; a later change does not swap a fragment
     * already created.
     */
    public static BaseFragment createFragment() {
        if(ConfigManager.getInstance().isTaskEnabled()){
            return new TaskFragment();
        }
        return new RestrictedTaskFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching to the container and fills the prompt texts before returning.
        return bindPromptViews(inflater.inflate(R.layout.fragment_task_restricted, container, false));
    }

}
