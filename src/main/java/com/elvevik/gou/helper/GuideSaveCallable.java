/*
 * Callable that downloads one guide's imgUrl into GuideHelper's guide directory, naming the file
 * after the guide's position; it returns null and lets download exceptions propagate to the
 * executor.
 */
package com.elvevik.gou.helper;

import com.elvevik.gou.helper.GuideHelper.GuideInfo;

import java.util.concurrent.Callable;

final class GuideSaveCallable implements Callable<Void> {

    final GuideInfo guide;

    GuideSaveCallable(GuideInfo guide) {
        this.guide = guide;
    }

    @Override
    public Void call() throws Exception {
        DownloadHelper.downloadToFile(AppUtils.getAppContext(), guide.imgUrl,
                GuideHelper.getGuideDir(), GuideHelper.getGuideKey(guide));
        return null;
    }

}
