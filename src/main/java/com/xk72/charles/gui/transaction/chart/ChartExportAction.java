/*
 * Saves a chart table as an image file: save renders the table through updateColumnStates and
 * writes the returned image in JPEG format to the chosen file, ignoring the selected file filter.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.CharlesContext;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.filechooser.FileFilter;

final class ChartExportAction extends com.xk72.charles.gui.utils.SaveFileHandler {

    private ChartJTable table;

    ChartExportAction(ChartJTable table) {
        super();
        this.table = table;
    }

    @Override
    public final void save(File file, FileFilter filter) {
        BufferedImage image = table.updateColumnStates();
        try {
            // Write failures are passed to CharlesContext.error with a title and message instead
            // of being thrown to the caller.
            ImageIO.write(image, "jpg", file);
        } catch (IOException x) {
            CharlesContext.getInstance().error("Export Error", "Failed to save the exported image", x);
        }
    }
}
