/*
 * Offers the two formats, XML and JSON, each tied to the matching EclipseLink MOXy media type so
 * it can be passed straight to MOXy.
 */
package com.cydavan.xmljson;

/********************************************************************************************************************
 * MediaType
 *******************************************************************************************************************/
//Enum wrapper around the MOXy media type
public enum MediaType {

    APPLICATION_XML(org.eclipse.persistence.oxm.MediaType.APPLICATION_XML),
    APPLICATION_JSON(org.eclipse.persistence.oxm.MediaType.APPLICATION_JSON);

    private org.eclipse.persistence.oxm.MediaType moxyMediaType;

    MediaType(org.eclipse.persistence.oxm.MediaType moxyMediaType) {
        this.moxyMediaType = moxyMediaType;
    }

    /**
     * Passed as the "eclipselink.media-type" property of marshallers and unmarshallers.
     */
    public org.eclipse.persistence.oxm.MediaType getMoxyMediaType() {
        return moxyMediaType;
    }
}
