/*
 * Chooses the page and rectangle where a PAdES signature appears. preConfigure reads the page
 * count from the document, the page buttons move within 1 to that count, and the embedded
 * JDrawFrame keeps the x1, y1, x2, y2 fields and the drawn rectangle in step. configure copies the
 * page and area into SignatureParamsPades. Page and coordinates are persisted under
 * "padesSignaturePosition.".
 */
package it.torriro.jdigitalsign.main2.sign;

import it.torriro.jdigitalsign.crypt2.doc.PAdESDocumentHolder;
import it.torriro.jdigitalsign.crypt2.sign.Signer;
import it.torriro.jdigitalsign.crypt2.sign.pades.SignatureParamsPades;
import it.torriro.jdigitalsign.main2.BaseOwner;
import it.torriro.jdigitalsign.main2.BasePanel;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class PadesSignaturePositionPanel extends BasePanel implements SignerConfigurator {
  private static final String[] OPTION_CONTROL_NAMES = {"page", "x1", "y1", "x2", "y2"};

  /**
   * Page count, 0 until preConfigure runs.
   */
  private int pages;

  public void create(ServiceFactory sf, BaseOwner parent) {
    super.create(sf, parent);
    // che la pagina di default sia la prima.
    page.setText("1");

    // A saved page replaces the default of 1.
    settings.loadControls("padesSignaturePosition.", buildResult, OPTION_CONTROL_NAMES);
    // Bound after loading, so the rectangle starts from the saved coordinates.
    drawFrame.setFields(new JDrawFrame.FieldSet(buildResult, "x1", "y1", "x2", "y2"));
  }

  protected JTextField page;
  protected JLabel totalPages;
  protected JDrawFrame drawFrame;

  protected void updateRect() {
    drawFrame.updateFields();
  }

  protected void firstPage() {
    page.setText("1");
  }

  protected void prevPage() {
    gotoPage(-1);
  }

  protected void nextPage() {
    gotoPage(1);
  }

  protected void lastPage() {
    page.setText(Integer.toString(pages));
  }

  private void gotoPage(int delta) {
    // Unparseable text counts as page 1 before the step is added.
    int page = 1;
    try {
      page = Integer.parseInt(this.page.getText());
    } catch (NumberFormatException e) {
    }
    page += delta;
    if (page < 1) {
      page = 1;
    }
    // The upper clamp runs last: with 5 pages, "5" plus 1 gives 5; while pages is still 0 the
    // result is 0.
    if (page > pages) {
      page = pages;
    }
    this.page.setText(Integer.toString(page));
  }

  /** legge il numero di pagine del documento da firmare. */
  public void preConfigure(Signer signer) throws LocalizedException {
    SignatureParamsPades params = (SignatureParamsPades) signer.getParams();
    PAdESDocumentHolder document = (PAdESDocumentHolder) params.getDocument();
    // Both casts fail unless the params are PAdES and hold a PAdESDocumentHolder.
    pages = document.getDocument().getPageTree().getCount();
    totalPages.setText(" \\ " + Integer.toString(pages));
  }

  public void configure(Signer signer, SignerConfiguratorParams confParams)
      throws LocalizedException {
    SignatureParamsPades params = (SignatureParamsPades) signer.getParams();
    params.setArea(drawFrame.getRect());
    try {
      // Non-numeric page text leaves the page parameter unchanged.
      params.setPage(Integer.parseInt(page.getText()));
    } catch (NumberFormatException e) {
    }
  }

  /** valida i dati */
  public void validateData() throws LocalizedException {
    // Resyncs the rectangle with the typed field values, so a later getRect in configure reflects
    // them.
    drawFrame.updateFields();
  }

  /** salva i dati */
  public void save() {
    settings.saveControls("padesSignaturePosition.", buildResult, OPTION_CONTROL_NAMES);
  }

  /** rilascia eventuali risorse */
  public void finish() {}
}
