/*
 * Shows one of two guide panels, chosen by a boolean in the fragment's arguments, plus a checkbox
 * that can also be toggled by tapping a surrounding row. Tapping the close view hands the panel
 * choice and the checkbox state to the host through OnGuideFragmentListener. The host must
 * implement that interface, or attaching throws a RuntimeException, and the listener is dropped on
 * detach.
 */
package io.bolt.mibwallet.Guide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import io.bolt.mibwallet.Base.MibFragment;
import io.bolt.mibwallet.R;

public class GuideFragment extends MibFragment {

    public static final String ARGS_SHOW_PAGE = "args_show_page_main";

    private Activity activity;
    private View rootView = null;
    private View closeView = null;
    private View mainView = null;
    private View settingView = null;
    private CheckBox checkBox = null;

    private OnGuideFragmentListener listener = null;

    /**
     * Stores isMain in the arguments bundle so the choice survives the framework recreating the
     * fragment through the empty constructor.
     */
    public static GuideFragment newInstance(boolean isMain) {
        GuideFragment fragment = new GuideFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_SHOW_PAGE, isMain);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Falls back to false, which means the settings panel, when no arguments were set.
     */
    private boolean isMainPage() {
        Bundle bundle = getArguments();
        if (null != bundle) {
            return bundle.getBoolean(ARGS_SHOW_PAGE);
        }
        return false;
    }

    public GuideFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.mib_fragment_guide, container, false);
        bindViews();
        return rootView;
    }

    private void bindViews() {
        View checkView = rootView.findViewById(R.id.mib_fragment_guide_never_look_again_view);
        if (null != checkView) {
            // Tapping this row flips the checkbox. checkBox is looked up only at the end of
            // bindViews, but a click can only arrive after that assignment.
            checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != checkBox) {
                        checkBox.setChecked(!checkBox.isChecked());
                    }
                }
            });
        }

        mainView = rootView.findViewById(R.id.mib_fragment_guide_main_view);
        settingView = rootView.findViewById(R.id.mib_fragment_guide_setting_view);

        // Visibility changes only when both panels exist in the layout; otherwise the layout's own
        // values stay.
        if (null != mainView && null != settingView) {
            if (isMainPage()) {
                mainView.setVisibility(View.VISIBLE);
                settingView.setVisibility(View.GONE);
            } else {
                mainView.setVisibility(View.GONE);
                settingView.setVisibility(View.VISIBLE);
            }
        }

        closeView = rootView.findViewById(R.id.mib_fragment_guide_close_view);
        if (null != closeView) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        // Reads the argument again on each click and passes the checkbox state at
                        // the moment the close view is tapped.
                        listener.onFinish(isMainPage(), checkBox.isChecked());
                    }
                }
            });
        }

        checkBox = (CheckBox) rootView.findViewById(R.id.mib_fragment_guide_check_box);

    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        // Before API level M the listener is bound here through onAttachToContext.
        // onAttach(Context) binds it as well, and both paths throw if the host lacks the
        // interface.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAttachToContext(activity);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity = (Activity) context;
        }
        if (context instanceof GuideFragment.OnGuideFragmentListener) {
            listener = (GuideFragment.OnGuideFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGuideFragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach no host is held, so a later close tap does nothing because the click
        // handler checks for null.
        if (null != listener) {
            listener = null;
        }
    }

    protected void onAttachToContext(Context context) {
        if (context instanceof GuideFragment.OnGuideFragmentListener) {
            listener = (GuideFragment.OnGuideFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGuideFragmentListener");
        }
    }

    /**
     * isMain tells which panel was shown, and isCheck is the checkbox state when close was tapped.
     */
    public interface OnGuideFragmentListener {
        void onFinish(boolean isMain, boolean isCheck);
    }
}
