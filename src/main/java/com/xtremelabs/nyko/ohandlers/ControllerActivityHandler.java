/*
 * Drives the controller screen's look and stored launch mode through static state: the
 * ControllerActivity reference set via ActivityHandler.setControllerActivity, an integer mode and
 * a selected profile stub. The look and start methods dereference that activity, so it must be set
 * first. They load a profile into the quadrants, then show the bottom panel and switch quadrant
 * editing. The mode setters and checks only read and write the integer, which the ActivityHandler
 * launchers set before starting the activity.
 */
package com.xtremelabs.nyko.ohandlers;

import android.view.View;

import com.xtremelabs.nyko.ControllerActivity;
import com.xtremelabs.nyko.R;
import com.xtremelabs.nyko.profile.NykoProfile;
import com.xtremelabs.nyko.profile.ProfileStubBase;
import com.xtremelabs.nyko.views.Quadrant;

/**
 * Handler which encapsulates the View specific functionality of the
 * ControllerActivity class (i.e that which operates on the View(UI aspect) of
 * the application)
 */
public class ControllerActivityHandler {
    /**
     * Set only through setActivity; the methods that use this field directly, apart from
     * isInEditMode, throw if it is still null.
     */
    static ControllerActivity       activity;
    private static ProfileStubBase  currProfile;
    /**
     * No mode is chosen until the activity is started in one.
     */
    private static int              controllerMode = ControllerActivity.ACTIVITY_MODE_NO_INSTANTIATION;

    public static void setActivity(ControllerActivity act) {
        ControllerActivityHandler.activity = act;
    }

    public static void useViewModeLook() {
        activity.setInEditMode(false);
        bottomPanelVisible(true);
        quadrantsInEditMode(false);
    }

    public static void useEditLook() {
        bottomPanelVisible(true);
        quadrantsInEditMode(true);
        activity.beginEditMode();
    }

    public static void bottomPanelVisible(boolean visible) {
        // Hiding uses INVISIBLE, so the panel keeps its layout space.
        activity.findViewById(R.id.bottomButtons).setVisibility(getVisibility(visible));
    }

    public static void quadrantsInEditMode(boolean enableEditMode) {
        activity.quadrantsInEditMode(enableEditMode);
    }

    private static int getVisibility(boolean visible) {
        return visible ? View.VISIBLE : View.INVISIBLE;
    }

    /**
     * @return true if the Activity is in edit mode
     */
    public static boolean isInEditMode() {
        // Reads the activity's live edit flag, which is separate from the stored launch mode that
        // isControllerInEditMode checks.
        return activity != null ? activity.isInEditMode() : false;
    }
    
    public static void refreshButtonMappingUIState() {
        // Uses ActivityHandler's controller reference rather than this class's field, and
        // reapplies the quadrants' edit state from the activity's current flag on the UI thread.
        ActivityHandler.getControllerActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                 ActivityHandler.getControllerActivity().quadrantsInEditMode(ActivityHandler.getControllerActivity().isInEditMode());
            }
        });
    }

    // Modes: 1 = new, 2 = edit, 3 = view, 4 = duplicate
    public static void setControllerActivityMode(int mode) {
        ControllerActivityHandler.controllerMode = mode;
    }

    /**
     * @return the integer defining the controller mode
     */
    public static int getControllerMode() {
        return controllerMode;
    }

    public static void setControllerInEditMode() {
        setControllerActivityMode(ControllerActivity.ACTIVITY_MODE_EDIT_PROFILE);
    }

    public static boolean isControllerInEditMode() {
        return getControllerMode() == ControllerActivity.ACTIVITY_MODE_EDIT_PROFILE;
    }

    public static void setControllerInViewMode() {
        setControllerActivityMode(ControllerActivity.ACTIVITY_MODE_VIEW_PROFILE);
    }

    public static boolean isControllerInViewMode() {
        return getControllerMode() == ControllerActivity.ACTIVITY_MODE_VIEW_PROFILE;
    }


    public static boolean isControllerInNewMode() {
        return getControllerMode() == ControllerActivity.ACTIVITY_MODE_NEW_PROFILE;
    }

    public static void setControllerInNewMode() {
        setControllerActivityMode(ControllerActivity.ACTIVITY_MODE_NEW_PROFILE);
    }

    public static boolean isControllerInUnknownMode() {
        // Duplicate mode is not checked here, so this returns true in duplicate mode as well as in
        // the initial no-instantiation mode.
        return !isControllerInEditMode() && !isControllerInViewMode() && !isControllerInNewMode();
    }
    
    public static void setControllerInDuplicateMode() {
        setControllerActivityMode(ControllerActivity.ACTIVITY_MODE_DUPLICATE_PROFILE);
    }
    
    public static boolean isControllerInDuplicateMode() {
        return getControllerMode() == ControllerActivity.ACTIVITY_MODE_DUPLICATE_PROFILE;
    }

    public static void startInNewMode() {
        // The fresh default profile gets its name and IDs and becomes ProfileManager's current
        // profile, so startInEditMode then loads this profile.
        NykoProfile newProfile = ProfileManager.getDefaultProfile();
        newProfile.setName("new profile");
        newProfile.setProfileID(-777L);
        newProfile.setGameID(1);
        ProfileManager.get().setCurrentProfile(newProfile);
        startInEditMode();
    }

    public static void startInEditMode() {
        activity.loadProfileToQuadrants(ProfileManager.get().getCurrentProfile());
        useEditLook();
    }
    
    public static void StartInEditMode(NykoProfile profile) {
        // Loads the given profile without making it ProfileManager's current profile.
        activity.loadProfileToQuadrants(profile);
        useEditLook();
    }
    
    public static void StartInDefaultProfileEditMode() {
        // The default profile is loaded but, unlike in startInNewMode, not made current.
        NykoProfile newProfile = ProfileManager.getDefaultProfile();
        activity.loadProfileToQuadrants(newProfile);
        useEditLook();
    }
    
    public static void startInViewMode() {
        activity.loadProfileToQuadrants(ProfileManager.get().getCurrentProfile());
        bottomPanelVisible(true);
        // Unlike the edit starts, this does not change quadrant editing; the quadrant keyed "RB"
        // is put into system mode only when the stored system-mode flag is set.
        if(ProfileManager.isProfileInSystemMode()) {
            Quadrant dpad = ActivityHandler.getControllerActivity().getQuadrant("RB");
            dpad.setInSystemMode(true);
        }
    }

    public static void setProfileStub(ProfileStubBase profile) {
        ControllerActivityHandler.currProfile = profile;
    }

    public static ProfileStubBase getProfileStub() {
        return currProfile;
    }

}
