package com.prisario.music.activity;

import task.TaskExecutor;

/**
 * Runs loadData for the given input and passes the result to onDataLoaded. id goes unchanged
 * to the base task.
 */
class ImageEditTask extends TaskExecutor.Task {
    final ActivityImageEdit activity;
    final Object input;

    ImageEditTask(ActivityImageEdit activity, int id, Object input) {
        super(id);
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void run() {
        // This call always completes even after cancel. Only the delivery is skipped.
        final Object result = this.activity.loadData(this.input);
        if (!isCancelled()) {
            // Deliver the result on the UI thread unless the task was cancelled meanwhile
            this.activity.runOnUiThread(() -> {
                if (!ImageEditTask.this.isCancelled()) {
                    ImageEditTask.this.activity.onDataLoaded(ImageEditTask.this.input, result);
                }
            });
        }
    }
}
