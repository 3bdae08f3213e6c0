/*
 * Advances a progress value through per-state ranges taken from ProgressStateConstants, and failed
 * updates leave it unchanged.
 */
package com.xtremelabs.nyko.ohandlers;

import com.xtremelabs.nyko.constants.ProgressStateConstants;
import com.xtremelabs.nyko.sdk.common.ProgressState;

public class ProgressHandler {
    int progress = 0;

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
    
    public void updateProgress(boolean successful, ProgressState state) {
        if(successful) {
            if(state == ProgressState.START) {
                //reset this back to zero
                this.setProgress(0);
            }
            int stateBeginProgress = ProgressStateConstants.getStateStartProgress(state);
            int stateEndProgress = ProgressStateConstants.getStateEndProgress(state);
            int stateIncrementalProgress = ProgressStateConstants.getIncrementalProgress(state);
            
            // Example with a state ranging from 10 to 30 in steps of 15: progress 0 becomes 10,
            // then 25, then 30 after clamping, and stays at 30 after that; a START update first
            // resets it to 0.
            if(progress < stateBeginProgress) {
                progress = stateBeginProgress;
            }
            else if (progress < stateEndProgress) {
                progress += stateIncrementalProgress;
                if(progress > stateEndProgress) {
                    progress = stateEndProgress;
                }
            }
        }
    }
}
