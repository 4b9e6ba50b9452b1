/*
 * Callers configure a timestamp through getParams, then apply it with timestamp.
 */
package it.torriro.jdigitalsign.crypt2.timestamp;

import it.torriro.jdigitalsign.utils.LocalizedException;

public interface Timestamper
{
    TimestampParams getParams();
    void timestamp() throws LocalizedException;
}
