/*
 * Tracks the worst validation result seen, treating a higher enum ordinal as worse and starting
 * from OK, so collecting never lowers the result.
 */
package it.torriro.jdigitalsign.crypt2.verify;

import it.torriro.jdigitalsign.schema.verify.Document;
import it.torriro.jdigitalsign.schema.verify.ValidationResult;

public class ResultCollector
{
    private ValidationResult result;

    public ResultCollector() {
        this.result = ValidationResult.OK;
    }

    public void collect(ValidationResult result) {
        // Null is ignored, which covers documents with no signature part set.
        if(result == null) {
            return;
        }
        if(result.ordinal() > this.result.ordinal()) {
            this.result = result;
        }
    }
    /**
     * Only the first set part is read, in the order CAdES, PAdES, XAdES, P7X; with none set, the
     * result stays as it was.
     */
    public void collect(Document documentResult) {
        ValidationResult documentValidation = null;
        if(documentResult.isSetCades()) {
            documentValidation = documentResult.getCades().getResult();
        } else if(documentResult.isSetPades()) {
            documentValidation = documentResult.getPades().getResult();
        } else if(documentResult.isSetXades()) {
            documentValidation = documentResult.getXades().getResult();
        } else if(documentResult.isSetP7X()) {
            documentValidation = documentResult.getP7X().getResult();
        }
        collect(documentValidation);
    }
    public ValidationResult getResult() {
        return result;
    }
}
