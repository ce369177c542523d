/*
 * Lets the user pick any combination of three level categories and hands the choice back to the
 * calling activity. openWith starts the screen for a result and passes in the level codes chosen
 * earlier. onCreate marks the matching rows as selected, then asks the server for the level list
 * and puts each level's text on its row once the answer arrives. Each row's own selected state is
 * the only record of the choice. A click flips it through setLayoutSelected, which also redraws
 * the check icon and the OK button, and tappedOkButton reads the three states back into a list of
 * codes set as the result.
 */
package com.quarora.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.quarora.R;
import com.quarora.bean.LevelData;
import com.quarora.commons.ioc.ContentView;
import com.quarora.commons.ioc.InjectView;
import com.quarora.commons.net.ApiManager;
import com.quarora.commons.net.ApiV2Request;
import com.quarora.commons.net.OnResponseListener;
import com.quarora.commons.tools.LevelUtils;
import com.quarora.commons.tools.ResponseUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@ContentView(R.layout.app_release_project_select_level_layout)
public class ReleaseProjectSelectLevelActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Key under which tappedOkButton stores the list of chosen codes in the result Intent.
     */
    public static final String K_LEVEL_SELECT_RESULT_KEY = "K_LEVEL_SELECT_RESULT_KEY";
    /**
     * Request code that openWith passes to startActivityForResult, so the caller can tell this
     * result from others.
     */
    public static final int K_LELEL_SELECT_REQUEST_KEY = 100;
    /**
     * Extra holding the preselected codes: only openWith writes it and only onCreate reads it.
     */
    private static final String K_SELECTED_LEVEL_KEY = "SELECT_LEVEL_KEY";

    @InjectView(R.id.masterLayout)
    private LinearLayout masterLayout;
    @InjectView(R.id.nextLayout)
    private LinearLayout nextLayout;
    @InjectView(R.id.proLayout)
    private LinearLayout proLayout;
    @InjectView(R.id.okButton)
    private Button okButton;

    /**
     * Stays null until a successful response is parsed; updateUI is called only after it has been
     * set.
     */
    private ArrayList<LevelData> levelList;
    private ArrayList<String> selectedLevels;

    /**
     * The caller must be an Activity because the screen is started for a result; a null list is
     * accepted, since initView checks for it.
     */
    public static void openWith(Activity context, ArrayList<String> selectedLevels) {
        Intent intent = new Intent(context, ReleaseProjectSelectLevelActivity.class);
        intent.putExtra(K_SELECTED_LEVEL_KEY, selectedLevels);
        context.startActivityForResult(intent, K_LELEL_SELECT_REQUEST_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initView, because initView turns these codes into selected rows.
        selectedLevels = getIntent().getStringArrayListExtra(K_SELECTED_LEVEL_KEY);
        initView();
        requestData();
    }

    private void initView() {
        findViewById(R.id.app_rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextLayout.setOnClickListener(this);
        proLayout.setOnClickListener(this);
        masterLayout.setOnClickListener(this);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tappedOkButton();
            }
        });

        if(selectedLevels != null){
            // Each code is parsed as an int and tested against next, then pro, then master; the
            // first match wins. A code that matches none leaves the rows unchanged, and a
            // duplicate just selects the same row again.
            for(String level : selectedLevels){
                int iLevel = Integer.parseInt(level);
                if(LevelUtils.isNextLevel(iLevel)){
                    setLayoutSelected(nextLayout, true);
                }else if(LevelUtils.isProLevel(iLevel)){
                    setLayoutSelected(proLayout, true);
                }else if(LevelUtils.isMasterLevel(iLevel)){
                    setLayoutSelected(masterLayout, true);
                }
            }

        }
    }

    /**
     * Shows the container and the OK button, then writes each level's text into the row its code
     * maps to. Entries that map to no row are skipped, and a later entry for the same row
     * overwrites an earlier one.
     */
    private void updateUI(){
        findViewById(R.id.backgroundLinearLayout).setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
        for(LevelData levelData : levelList){
            if(LevelUtils.isNextLevel(levelData.getIntLevel())){
                TextView nextTextView = (TextView) nextLayout.findViewById(R.id.nextTextView);
                nextTextView.setText(levelData.getText());
            }else if(LevelUtils.isProLevel(levelData.getIntLevel())){
                TextView nextTextView = (TextView) proLayout.findViewById(R.id.proTextView);
                nextTextView.setText(levelData.getText());
            }else if(LevelUtils.isMasterLevel(levelData.getIntLevel())){
                TextView nextTextView = (TextView) masterLayout.findViewById(R.id.masterTextView);
                nextTextView.setText(levelData.getText());
            }
        }
    }

    private void requestData(){
        Log.i(">>>>","requestData()");

        // The list is stored and shown only when ResponseUtil accepts the response; otherwise an
        // error message appears and the rows keep the text the layout gives them.
        ApiV2Request request = new ApiV2Request("/v2/nextList", null, new OnResponseListener<JSONObject>() {
            @Override
            public void onResponse(String url, JSONObject response) {
                Log.i(">>>>>>","onresponse()");
                String code = response.optString("code");
                String msg = response.optString("msg");

                Log.i(">>>>>","response: "+code+", "+msg);
                if(ResponseUtil.isResponseOk(response)){
                    JSONArray data = response.optJSONArray("data");
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic element type, so Gson builds LevelData
                    // objects rather than untyped maps.
                    ArrayList<LevelData> levelList = gson.fromJson(data.toString(),new TypeToken<ArrayList<LevelData>>(){}.getType());

                    ReleaseProjectSelectLevelActivity.this.levelList = levelList;
                    updateUI();
                }else {
                    ResponseUtil.showErrorMessage(ReleaseProjectSelectLevelActivity.this, response);
                }
                }

            @Override
            public void OnError(String url, VolleyError error) {
                Log.i(">>>>>>>","on Error()");
                ResponseUtil.showErrorMessage(ReleaseProjectSelectLevelActivity.this);
            }
        });
        // Only queues the request; the listener runs later, which is why levelList must not be
        // read before onResponse stores it.
        ApiManager.add(request);
    }

    /**
     * Counts the rows currently selected, from 0 to 3.
     */
    private int selectedCount(){
        int count = 0;

        if(nextLayout.isSelected()){
            count++;
        }

        if(proLayout.isSelected()){
            count++;
        }

        if(masterLayout.isSelected()){
            count++;
        }

        return count;
    }

    private void tappedOkButton(){
        // Reuses the Intent that started this screen, so the returned Intent still carries the
        // input extra next to the result.
        Intent intent = getIntent();
        ArrayList<String> result = new ArrayList<>();

        // Each row adds a fixed code, in the order next, pro, master. For example, with pro and
        // master selected the result is ["1", "5"].
        if(nextLayout.isSelected()){
            result.add("4");
        }

        if(proLayout.isSelected()){
            result.add("1");
        }

        if(masterLayout.isSelected()){
            result.add("5");
        }

        intent.putExtra(K_LEVEL_SELECT_RESULT_KEY,result);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // This listener is registered only on the three row layouts, so the cast always holds.
        LinearLayout layout = (LinearLayout) v;

        setLayoutSelected(layout, !layout.isSelected());
    }

    private void setLayoutSelected(LinearLayout layout, boolean isSelected){
        // The state is set first because the icon choice below and selectedCount both read
        // isSelected.
        layout.setSelected(isSelected);

        ImageView selectedView = null;
        // Picks the check icon that belongs to this row's layout.
        if(layout==nextLayout){
            selectedView = (ImageView) layout.findViewById(R.id.nextSelectView);
        }else if(layout==proLayout){
            selectedView = (ImageView) layout.findViewById(R.id.proSelectView);
        }else if(layout==masterLayout){
            selectedView = (ImageView) layout.findViewById(R.id.masterSelectView);
        }

        Drawable selectedImage = getResources().getDrawable(
                (layout.isSelected()?R.drawable.level_checked:R.drawable.level_unchecked));
        selectedView.setImageDrawable(selectedImage);

        // OK becomes clickable with the first colour once at least one row is selected.
        // Deselecting the last row gives a count of 0, which makes it unclickable and switches it
        // to the second colour.
        boolean isOkEnable = false;
        if(selectedCount()>0){
            isOkEnable = true;
        }
        okButton.setClickable(isOkEnable);
        okButton.setBackgroundColor((isOkEnable?0xfff74343:0xffd8d8d8));
    }
}
