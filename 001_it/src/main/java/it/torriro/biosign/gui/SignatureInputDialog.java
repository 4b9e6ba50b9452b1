/*
 * Shows a modal dialog where a user signs on an attached pen device, and mirrors the ink on a
 * Swing canvas. The expected call order is constructor, optionally setIntegrationPopupFrameMode,
 * then init, which picks the acquisition service from settings; onLoad then places the window and
 * starts capture on the executor. The service reports pen samples and button presses through the
 * listener callbacks, and each one is moved onto the event thread before it touches the GUI.
 * getScreenBitmap renders the form for a device with its own display. ok, clear and close drive
 * the service, and getSignature returns what ok composed.
 */
package it.torriro.biosign.gui;

import it.torriro.biosign.acquisition.DeviceType;
import it.torriro.biosign.acquisition.JPenSignatureAcquisitionService;
import it.torriro.biosign.acquisition.ScreenBitmap;
import it.torriro.biosign.acquisition.ScreenBitmapProvider;
import it.torriro.biosign.acquisition.SignatureAcquisitionExecutor;
import it.torriro.biosign.acquisition.SignatureAcquisitionListener;
import it.torriro.biosign.acquisition.SignatureAcquisitionService;
import it.torriro.biosign.acquisition.WacomStuAcquisitionService;
import it.torriro.biosign.signature.BioSignSignature;
import it.torriro.biosign.signature.SignatureGuiUtils;
import it.torriro.jdigitalsign.DefinesConst;
import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.main2.BaseDialog;
import it.torriro.jdigitalsign.utils.LocalizationRes;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;
import it.torriro.jdigitalsign.utils.service.ServiceName;
import it.torriro.jdigitalsign.utils.service.itf.Settings;
import it.torriro.jdigitalsign.utils.service.itf.SettingsForGui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.RenderingHints;
import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SignatureInputDialog extends BaseDialog implements ScreenBitmapProvider, SignatureAcquisitionListener {

    /**
     * Used for trace output of each drawn point and for warnings when drawing fails.
     */
    private static final Logger logger = LoggerFactory.getLogger(SignatureInputDialog.class);
    /**
     * Prefix passed to Settings.getProperty2 for the font and device-type keys read in init.
     */
    private static final String PROP_PREFIX = "biosignOptions.";
    /**
     * Two crossing segments followed by a baseline that starts at x 40. paintSignatureHint
     * stretches only the last entry to the panel width, so the baseline must stay the final
     * element.
     */
    private static final Line2D[] SIGNATURE_HINT =
            new Line2D[] {
                    new Line2D.Float(10, 0, 30, 20),
                    new Line2D.Float(10, 20, 30, 0),
                    new Line2D.Float(40, 10, 90, 10)
            };

    protected JPanel mainContainerGrid;

    protected JPanel signatureDrawingCanvas;
    protected JLabel statementTextBlock;
    protected JPanel signatureHint;
    protected JLabel signatureMarkerTextBlock;

    protected JButton okButton;
    protected JButton clearButton;
    protected JButton cancelButton;

    /**
     * Decoded prompt image, or null. When it is set, onLoad hides the text labels, the canvas
     * draws the image, and ok asks the service to fit the signature to the input area.
     */
    private final BufferedImage promptBitmap;
    /**
     * When set, onLoad calls positionPopupFrame instead of positionDialogWindow, and
     * positionDialogWindow does nothing.
     */
    private boolean isIntegrationPopupFrameMode;
    private Rectangle2D integrationPopupFrameRect;
    private SignatureAcquisitionService signatureAcquisitionService;
    private final SignatureAcquisitionExecutor signatureAcquisitionExecutor;
    /**
     * End of the last segment while the pen is down; null after a zero-pressure sample, so the
     * next contact starts a new segment instead of joining the previous one.
     */
    private Point2D previousSignatureDrawingPoint;
    private BioSignSignature resultSignature;
    /**
     * Set once capture startup fails. cancel then skips its confirmation prompt, and close still
     * destroys the service even when stopCapture refuses.
     */
    private boolean forceClose;


    /**
     * One ink segment with its colour and width, kept so the canvas can redraw the whole signature
     * whenever Swing repaints it.
     */
    private static class SignatureStroke {
        public final Color color;
        public final BasicStroke stroke;
        public final Line2D line;
        public SignatureStroke(Color color, BasicStroke stroke, Line2D line) {
            this.color = color;
            this.stroke = stroke;
            this.line = line;
        }
    }

    /**
     * Segments in canvas pixel coordinates, appended by drawNewSignaturePoint, replayed by
     * paintSignatureImage and emptied by clearSignatureImage.
     */
    private final List<SignatureStroke> signatureImage = new LinkedList<>();


    public SignatureInputDialog(Window owner, ServiceFactory sf, byte[] promptBitmap)
            throws IOException {
        super(owner);

        // ImageIO.read returns null when no reader recognises the bytes, so an undecodable prompt
        // behaves like no prompt.
        this.promptBitmap =
                promptBitmap == null ? null : ImageIO.read(new ByteArrayInputStream(promptBitmap));
        signatureAcquisitionExecutor = new SignatureAcquisitionExecutor();
        // Both panels override paintComponent so that Swing repaints go through the hint and ink
        // painters below.
        signatureHint = new JPanel() {
            public void paintComponent(Graphics g) {
                paintSignatureHint((Graphics2D) g);
            }
        };
        signatureDrawingCanvas = new JPanel() {
            public void paintComponent(Graphics g) {
                paintSignatureImage((Graphics2D) g);
            }
        };
        // The panels must exist before create builds the form that lays them out.
        create(sf, SettingsForGui.PERSIST_FORM_NONE);
    }

    /**
     * Draws the hint in the panel's current colour. The baseline's end is recomputed on every
     * paint: on a panel 300 wide, width = 300 - 40 - 10 = 250, so it runs from x 40 to 290,
     * leaving a 10 pixel right margin.
     */
    private void paintSignatureHint(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        Dimension d = signatureHint.getSize();
        for (int i = 0; i < SIGNATURE_HINT.length; ++i) {
            Line2D line = SIGNATURE_HINT[i];
            if (i == SIGNATURE_HINT.length - 1) {
                double width = d.width - line.getX1() - 10;
                line = new Line2D.Double(line.getX1(), line.getY1(), line.getX1() + width,
                        line.getY2());
            }
            g.draw(line);
        }
    }

    /**
     * Paints the optional prompt image and then replays every stored segment, so the ink survives
     * resizes and uncovering.
     */
    private void paintSignatureImage(Graphics2D g) {
        if (promptBitmap != null) {
            // scalo in modo isomorfico, in modo che l'image sia al più grande possibile
            // dentro il canvas
            double scalex = (double) signatureDrawingCanvas.getWidth() / promptBitmap.getWidth();
            double scaley = (double) signatureDrawingCanvas.getHeight() / promptBitmap.getHeight();
            // Using the smaller factor keeps the image's proportions and whole: a 600x200 image on
            // a 300x150 canvas gives 0.5 and 0.75, so 0.5, and the image fills 300x100.
            double scale = Math.min(scalex, scaley);

            AffineTransform transform = g.getTransform();
            g.scale(scale, scale);
            g.drawImage(promptBitmap, 0, 0, null);
            // Restoring the transform keeps the strokes, which are in unscaled canvas pixels, from
            // being scaled with the image.
            g.setTransform(transform);
        }

        initSignatureGraphic(g);

        for (SignatureStroke stroke : signatureImage) {
            paintSignatureStroke(g, stroke);
        }
    }


    /**
     * Shared by the full repaint and by the direct drawing of new segments, so both render with
     * the same antialiasing and stroke quality.
     */
    private void initSignatureGraphic(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    }


    private void paintSignatureStroke(Graphics2D g, SignatureStroke stroke) {
        g.setColor(stroke.color);
        g.setStroke(stroke.stroke);
        g.draw(stroke.line);
    }


    /**
     * Must run before onLoad, which uses the service created here. The font is applied only when
     * both name and size settings are present, and the size must parse as an integer.
     */
    public void init(String statement, String location, String signerName,
            boolean mustIncludeCurrentDateInSignatureImage) throws LocalizedException {
        Settings settings = (Settings) sf.getService(ServiceName.Settings);
        statementTextBlock.setText(statement);
        String fontName = settings.getProperty2(PROP_PREFIX, "signaturePadDisplayFont");
        String fontSize = settings.getProperty2(PROP_PREFIX, "signaturePadDisplayFontSize");
        if (fontName != null && fontSize != null) {
            Font font = new Font(fontName, Font.PLAIN, Integer.parseInt(fontSize));
            statementTextBlock.setFont(font);
        }
        signatureMarkerTextBlock.setText(SignatureGuiUtils.getSignatureText(signerName, location,
                mustIncludeCurrentDateInSignatureImage, true));

        String deviceType = settings.getProperty2(PROP_PREFIX, "deviceType");
        // A J_PEN prefix selects the JPen service. The remainder after the prefix is the device
        // name used in the title and handed to that service.
        boolean isJpen = deviceType.startsWith(DeviceType.J_PEN);
        if (isJpen) {
            deviceType = deviceType.substring(DeviceType.J_PEN.length());
        }
        setTitle(LocalizationRes.formatString("signatureInput.title", deviceType));

        signatureAcquisitionService = createSignatureAcquisitionService(deviceType, isJpen);
        // Registers this dialog for pen samples and device button presses.
        signatureAcquisitionService.setListener(this);
    }


    /**
     * Throws a localized error for any device type that is neither JPen-prefixed nor the Wacom STU
     * type.
     */
    private SignatureAcquisitionService createSignatureAcquisitionService(String deviceType,
            boolean isJpen) throws LocalizedException {
        if (isJpen) {
            return new JPenSignatureAcquisitionService(signatureDrawingCanvas, deviceType);
        } else if (DeviceType.WACOM_STU.equals(deviceType)) {
            return new WacomStuAcquisitionService(this);
        } else {
            throw new LocalizedException("error.bio.unknownDeviceType", deviceType);
        }
    }

    // ------------------------ SignatureReader Device methods implementation

    @Override
    public ScreenBitmap getScreenBitmap(int screenWidth, int screenHeight) {
        // The ARGB bitmap stays transparent outside the area filled below.
        BufferedImage screenBmp =
                new BufferedImage(screenWidth, screenHeight, BufferedImage.TYPE_4BYTE_ABGR);
        double srcBitmapAspectRatio = (double) mainContainerGrid.getWidth() / mainContainerGrid.getHeight();
        double screenAspectRatio = (double) screenWidth / screenHeight;

        double drawRectWidth;
        double drawRectHeight;
        double drawScale;
        Point2D bitmapScale;
        // Fits the form into the screen while keeping its aspect ratio, centred with bands on the
        // looser axis. With a 400x200 form on an 800x480 screen (1.67 < 2), the else branch gives
        // an 800x400 area, a draw scale of 2 and bitmapScale (1, 0.833).
        if (screenAspectRatio >= srcBitmapAspectRatio) {
            drawRectWidth = screenHeight * srcBitmapAspectRatio;
            drawRectHeight = screenHeight;
            drawScale = drawRectWidth / mainContainerGrid.getWidth();
            bitmapScale = new Point2D.Double(drawRectWidth / (double) screenWidth, 1);
        } else {
            drawRectWidth = screenWidth;
            drawRectHeight = screenWidth / srcBitmapAspectRatio;
            drawScale = drawRectHeight / mainContainerGrid.getHeight();
            bitmapScale = new Point2D.Double(1, drawRectHeight / (double) screenHeight);
        }

        // In the example above the area starts at (0, 40), leaving 40-pixel bands above and below.
        Rectangle2D drawRect = new Rectangle2D.Double((screenWidth - drawRectWidth) / 2.0,
                (screenHeight - drawRectHeight) / 2.0, drawRectWidth, drawRectHeight);

        Graphics2D g2d = screenBmp.createGraphics();
        g2d.setColor(mainContainerGrid.getBackground());
        // The fill and paint are done after the translation so they land inside the centred area;
        // the scale is applied after the fill, so the fill uses screen pixels.
        g2d.translate((int) drawRect.getX(), (int) drawRect.getY());
        g2d.fillRect(0, 0, (int) drawRect.getWidth(), (int) drawRect.getHeight());
        g2d.scale(drawScale, drawScale);
        mainContainerGrid.paint(g2d);

        // Button and canvas bounds are taken in form coordinates, which assumes they are direct
        // children of mainContainerGrid.
        Rectangle2D okButtonRect =
                new Rectangle2D.Double(okButton.getX(), okButton.getY(), okButton.getWidth(),
                        okButton.getHeight());
        Rectangle2D clearButtonRect =
                new Rectangle2D.Double(clearButton.getX(), clearButton.getY(), clearButton
                        .getWidth(), clearButton.getHeight());
        Rectangle2D cancelButtonRect =
                new Rectangle2D.Double(cancelButton.getX(), cancelButton.getY(), cancelButton
                        .getWidth(), cancelButton.getHeight());
        Rectangle2D inputAreaRect =
                new Rectangle2D.Double(signatureDrawingCanvas.getX(), signatureDrawingCanvas.getY(),
                        signatureDrawingCanvas.getWidth(), signatureDrawingCanvas.getHeight());

        // All rectangles are returned as fractions of the whole screen, so the device can map
        // touches without knowing the form's pixel size.
        return new ScreenBitmap(screenBmp,
                convertToRelativeScaleCoordinates(okButtonRect, bitmapScale),
                convertToRelativeScaleCoordinates(clearButtonRect, bitmapScale),
                convertToRelativeScaleCoordinates(cancelButtonRect, bitmapScale),
                convertToRelativeScaleCoordinates(inputAreaRect, bitmapScale));
    }

    // ------------------------------------------- gui

    private void drawNewSignaturePoint(double x, double y, double pressure) {
        try {
            if (pressure == 0) {
                previousSignatureDrawingPoint = null;
                return;
            }

            Point2D currentPoint =
                    new Point2D.Double((double) x * signatureDrawingCanvas.getWidth(), y
                            * signatureDrawingCanvas.getHeight());
            logger.trace(MessageFormat.format("Drawing point {0} / {1})", currentPoint.getX(),
                    currentPoint.getY()));
            if (previousSignatureDrawingPoint != null) {
                float maxPenWidth = 2f;
                float minPenWidth = 0.5f;
                int darkestBlue = 180;
                int lightestBlue = 255;
                // Harder pressure gives a thicker, darker line. At pressure 0.5: thickness 0.5 + 2
                // * 0.5 = 1.5, blue 255 - 75 * 0.5 = 217, red and green 50. At pressure 1:
                // thickness 2.5 and colour (0, 0, 180).
                double strokeThickness = minPenWidth + (maxPenWidth * pressure);
                int blueValue = (int) (lightestBlue - ((lightestBlue - darkestBlue) * pressure));
                int redValue = (int) (100 - (100 * pressure));
                int greenValue = redValue;

                SignatureStroke stroke =
                        new SignatureStroke(new Color(redValue, greenValue, blueValue),
                                new BasicStroke((float) strokeThickness),
                                new Line2D.Double(previousSignatureDrawingPoint.getX(),
                                        previousSignatureDrawingPoint.getY(), currentPoint.getX(),
                                        currentPoint.getY()));
                signatureImage.add(stroke);
                // The segment is drawn straight onto the canvas graphics for immediate feedback;
                // it is also in signatureImage so later repaints keep it.
                Graphics2D g = (Graphics2D) signatureDrawingCanvas.getGraphics();
                initSignatureGraphic(g);
                paintSignatureStroke(g, stroke);
            }
            previousSignatureDrawingPoint = currentPoint;
        } catch (Throwable t) {
            logger.warn("error drawing point", t);
            GuiUtils.reportException(t, "errordesc.__");
        }
    }

    /**
     * Device callbacks can arrive on a non-GUI thread, so these handlers run the action directly
     * only on the event dispatch thread and otherwise queue it there.
     */
    public void onOkButtonPressed() {
        if (SwingUtilities.isEventDispatchThread()) {
            ok();
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    ok();
                }
            });
        }
    }

    public void onCancelButtonPressed() {
        if (SwingUtilities.isEventDispatchThread()) {
            cancel();
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    cancel();
                }
            });
        }
    }

    public void onClearButtonPressed() {
        if (SwingUtilities.isEventDispatchThread()) {
            clear();
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    clear();
                }
            });
        }
    }

    /**
     * The final parameters let the queued Runnable capture the sample values.
     */
    public void onPenPressed(final double x, final double y, final double pressure) {
        if (SwingUtilities.isEventDispatchThread()) {
            drawNewSignaturePoint(x, y, pressure);
        } else {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    drawNewSignaturePoint(x, y, pressure);
                }
            });
        }
    }


    /*
     * Setup the window to be suitable as integration popup frame.
     */
    public void setIntegrationPopupFrameMode(Rectangle2D frameRect) {
        isIntegrationPopupFrameMode = true;
        integrationPopupFrameRect = frameRect;
        setUndecorated(true);
    }

    /**
     * Unless a failed startup forced the close, the user must confirm with OK; any other answer
     * leaves the dialog open.
     */
    protected void cancel() {
        if (!forceClose) {
            int response = JOptionPane.showConfirmDialog(this,
                    LocalizationRes.getString("msg.cancelSignConfirmation"),
                    DefinesConst.getProductName(sf), JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (response != JOptionPane.OK_OPTION)
                return;
        }
        setModalResult(JOptionPane.CANCEL_OPTION);
        super.cancel();
    }

    /**
     * With no strokes, capture is resumed and the error is reported, so the dialog stays open for
     * another try. Any failure in composing the data is reported the same way and leaves the
     * result unset.
     */
    protected void ok() {
        try {
            if (!signatureAcquisitionService.hasAnyStrokes()) {
                signatureAcquisitionService.resumeCapture();
                throw new LocalizedException("error.bio.signatureEmpty");
            }


            // With a prompt image, the signature is fitted to the input area instead of using the
            // default layout.
            boolean mustFitSignatureImageToInputArea = (promptBitmap != null);
            resultSignature =
                    signatureAcquisitionService.composeSignatureData(sf,
                            mustFitSignatureImageToInputArea);

            setModalResult(JOptionPane.OK_OPTION);

            // close may refuse while the service is still initialising. In that case the modal
            // result is already OK but the dialog remains open.
            close();
        } catch (Exception e) {
            GuiUtils.reportException(e, "errordesc.sign");
        }
    }

    /**
     * repaint redraws the canvas from the now empty list, removing the ink.
     */
    private void clearSignatureImage() {
        signatureImage.clear();
        repaint();
    }

    /**
     * Shows the wait cursor while the device clears. The canvas is cleared only after the device's
     * clear task succeeds, so the two stay consistent; on failure the ink is kept.
     */
    protected void clear() {
        showWaiting();
        try {
            Callable<Object> clearTask = signatureAcquisitionService.clear();
            if (clearTask != null) {
                signatureAcquisitionExecutor.submit(clearTask,
                        new SignatureAcquisitionExecutor.Finalizer() {

                            public void taskCompleted(Exception e) {
                                hideWaiting();
                                if (e != null) {
                                    GuiUtils.reportException(e, "errordesc.captureClear");
                                } else {
                                    clearSignatureImage();
                                }
                            }
                        });
            } else {
                // nessun task di clear, quindi tolgo subito rotellina...
                hideWaiting();
                clearSignatureImage();
            }
        } catch (Throwable t) {
            hideWaiting();
            GuiUtils.reportException(t, "errordesc.captureClear");
        }
    }

    public void close() {
        // close records whether a failure should keep the window open. Only the stopCapture
        // refusal sets it to false; a failure in destroy is reported but the window still closes.
        boolean close = true;
        try {
            // A refused stop is ignored when forceClose is set, so a failed startup can always
            // close the dialog.
            if (!signatureAcquisitionService.stopCapture() && !forceClose) {
                close = false;
                throw new LocalizedException("error.bio.waitSignatureInitialization");
            }
            signatureAcquisitionService.destroy();
        } catch (Exception e) {
            GuiUtils.reportException(e, "errordesc.captureStop");
            if (!close) {
                return;
            }
        }
        // Runs only when the window really closes, after the service is stopped and destroyed.
        signatureAcquisitionExecutor.terminate();
        super.close();
    }

    private void hideWaiting() {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    private void showWaiting() {
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    /**
     * Returns null until ok has composed a signature, for example after cancel.
     */
    public BioSignSignature getSignature() throws Exception {
        return resultSignature;
    }

    /**
     * Shows the wait cursor until startup ends. Both an asynchronous and a synchronous failure set
     * forceClose and cancel without asking the user.
     */
    protected void onLoad() {
        showWaiting();
        try {
            if (isIntegrationPopupFrameMode) {
                positionPopupFrame();
            } else {
                positionDialogWindow();
            }
            if (promptBitmap != null) {
                loadCustomPromptBitmap();
            }

            // A null task means the service needs no background startup, so the wait cursor is
            // cleared at once.
            Callable<Object> startCaptureTask = signatureAcquisitionService.startCapture();
            if (startCaptureTask != null) {
                signatureAcquisitionExecutor.submit(startCaptureTask,
                        new SignatureAcquisitionExecutor.Finalizer() {

                            public void taskCompleted(Exception e) {
                                hideWaiting();
                                if (e != null) {
                                    GuiUtils.reportException(e, "errordesc.captureInit");
                                    forceClose = true;
                                    cancel();
                                }
                            }
                        });
            } else {
                hideWaiting();
            }
        } catch (Throwable t) {
            hideWaiting();
            GuiUtils.reportException(t, "errordesc.captureInit");
            forceClose = true;
            cancel();
        }
    }

    /**
     * The prompt image painted in the canvas replaces these labels and the hint.
     */
    private void loadCustomPromptBitmap() {
        statementTextBlock.setVisible(false);
        signatureHint.setVisible(false);
        signatureMarkerTextBlock.setVisible(false);
    }

    private void positionPopupFrame() {
    }

    /**
     * Sizes the window to half the external display and centres it on the first screen device. A
     * 800x480 device display gives 400x240; on a 1920x1080 monitor the origin is (960 - 200, 540 -
     * 120) = (760, 420).
     */
    private void positionDialogWindow() throws Exception {
        if (!isIntegrationPopupFrameMode && signatureAcquisitionService.hasExternalDisplay()) {
            GraphicsEnvironment g = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice monitors[] = g.getScreenDevices();// ne escono + di 1 in caso di più
                                                                                                      // dipsplay...
            GraphicsDevice primaryMonitor = monitors[0];
            int width = signatureAcquisitionService.getExternalDisplayWidth() / 2;
            int height = signatureAcquisitionService.getExternalDisplayHeight() / 2;
            setBounds(primaryMonitor.getDisplayMode().getWidth() / 2 - width / 2, primaryMonitor
                    .getDisplayMode().getHeight() / 2
                    - height / 2, width, height);
        }
    }


    /**
     * Divides by the form size, scales by the fitted fraction, and adds half the unused fraction
     * as an offset. In the 400x200 on 800x480 example, y 100 gives 100 / 200 * 0.833 + 0.083 =
     * 0.5, which is screen row 240 = 40 + 100 * 2.
     */
    private Rectangle2D convertToRelativeScaleCoordinates(Rectangle2D absCoordsRect, Point2D scale) {
        Point2D offset =
                new Point2D.Double((1 - scale.getX()) / 2.0, (1 - scale.getY()) / 2.0);

        return new Rectangle2D.Double(absCoordsRect.getX() / (double) mainContainerGrid.getWidth()
                * scale.getX() + offset.getX(), absCoordsRect.getY()
                / (double) mainContainerGrid.getHeight() * scale.getY() + offset.getY(),
                absCoordsRect.getWidth() / (double) mainContainerGrid.getWidth() * scale.getX(),
                absCoordsRect.getHeight() / (double) mainContainerGrid.getHeight() * scale.getY());
    }

}
