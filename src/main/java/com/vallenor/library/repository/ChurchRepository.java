/*
 * Keeps one ChurchViewModel for the whole process and exposes the church it holds. It can also
 * create a church from an id alone or load a full one from the church server.
 */
package com.vallenor.library.repository;

import androidx.annotation.Nullable;

import com.vallenor.library.LibApplication;
import com.vallenor.library.R;
import com.vallenor.library.model.Church;
import com.vallenor.library.viewmodel.ChurchViewModel;

public final class ChurchRepository {

    /**
     * Created with the class and shared by every caller.
     */
    private static final ChurchViewModel churchViewModel = new ChurchViewModel();

    private ChurchRepository() {
    }

    public static ChurchViewModel getChurchViewModel() {
        return churchViewModel;
    }

    @Nullable
    public static Church getCurrentChurch() {
        // Null while the view model holds no church.
        return churchViewModel.getChurch().getValue();
    }

    public static Church createChurch(String churchId) {
        return new Church(churchId);
    }

    /**
     * Loads the church from the church server; blocks, so it must not run on the main thread.
     */
    public static Church loadChurch(String churchId) throws Exception {
        LibApplication app = LibApplication.getInstance();
        // LATEST_CONTENT sends no-cache, so a fresh copy is fetched. HTTP and JSON errors pass to
        // the caller.
        return new Church(app.getLoader().getJSONContent(
                app.getString(R.string.church_server_url) + "churches/" + churchId,
                IOUtils.SOURCE.LATEST_CONTENT));
    }
}
