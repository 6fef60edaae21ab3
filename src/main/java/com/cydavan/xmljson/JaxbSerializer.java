/*
 * Converts JAXB-annotated objects and lists to XML or JSON text and back through EclipseLink MOXy,
 * with a MediaType choosing the format. Each marshal or unmarshal call builds a fresh JAXBContext
 * and Marshaller or Unmarshaller. Both sides use the same JSON settings: no root wrapper, "@"
 * before attribute names, and no wrapper array names. Lists of objects go through JsonArrayHandler
 * or XmlArrayHandler, which split a serialized array into one string per element for deserialize.
 * Wrapper types, dates and enums skip JAXB and go straight to those handlers. The convert methods
 * chain deserialize into serialize and detect the input format when none is given.
 */
package com.cydavan.xmljson;

import com.cydavan.util.DateFormatType;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.persistence.jaxb.JAXBContextFactory;

/**
 * Features MediaType based JAXB Marshalling and Unmarshalling.
 *
 * For Unmarshal, this requires a prior knowledge of input MediaType (or detects it from the input when converting).
 *
 * For Unmarshal List<T>, which requires a prior knowledge of the object Class T.
 */
public class JaxbSerializer {
    /**
     * Shared by all static methods; JAXB failures are logged at severe level instead of being
     * thrown.
     */
    static final Logger logger = Logger.getLogger(JaxbSerializer.class.getSimpleName());


  /***********************************************************************************************************************
   * Marshall Methods
   ***********************************************************************************************************************/
  public static <T> String serialize(T object, MediaType mediaType) {

        // Collects the marshalled text; after a JAXBException the method still returns whatever
        // the writer holds, possibly an empty string, rather than null.
        StringWriter sw = new StringWriter();

        try {
            // The context is built from the runtime class of object, so a subclass is marshalled
            // with its own mappings.
            Marshaller marshaller = getMarshaller(object, mediaType);
            marshaller.marshal(object, sw);
        } catch (JAXBException e) {
            logger.severe(e.getMessage());
        }

        return sw.toString();
    }

    /********************************************************************************************************************
     * Serialize List Method.
     *
     * see WrappedList
     */
    public static <T> String serializeList(List<T> list, MediaType mediaType) {

        // Null and empty lists give null, not an empty array, which also keeps list.get(0) below
        // from being reached on an empty list.
        if (list == null || list.isEmpty()) {
            return null;
        }

        // For JSON each element is marshalled alone and the pieces are joined into an array, since
        // with include-root off each object becomes a bare JSON object; two objects give
        // "[{...},{...}]" before pretty printing.
        if (mediaType == MediaType.APPLICATION_JSON) {
            List<String> jsonList = new ArrayList<String>();

            for (T object : list) { jsonList.add(serialize(object, MediaType.APPLICATION_JSON)); }

            return JsonArrayHandler.composeJsonFromJsonList(jsonList);
        }

        // For XML the elements are wrapped in a WrappedList under an element named from the first
        // member, e.g. members of class OrderItem give the root "orderItems".
        QName qName = new QName(getRootElement(list));
        WrappedList<T> wrapper = new WrappedList<T>(list);
        Writer sw = new StringWriter();

        JAXBElement<WrappedList> jaxbElement = new JAXBElement<WrappedList>(
                qName, WrappedList.class, wrapper);

        try {
            // The context must know both the wrapper and the member class; only the first
            // element's class is registered, so the list is taken to hold a single type.
            @SuppressWarnings("unchecked")
            Marshaller marshaller = getListMarshaller(new Class[]{WrappedList.class, list.get(0).getClass()},
                                                        mediaType);
            marshaller.marshal(jaxbElement, sw);
        } catch (JAXBException e) {
            logger.severe(e.getMessage());
        }

        return sw.toString();
    }


    /**
     * Returns a JAXBElement of type Wrapped List, named after the list's member type.
     * Returns null for a null or empty list.
     */
    public static <T> JAXBElement<WrappedList<T>> getJaxbListElement(List<T> list) {

        if (list == null || list.isEmpty()) {
            return null;
        }

        // Uses the same naming as serializeList, so this element marshals under the same root
        // name; the Class object is cast from the wrapper's raw class to fit the generic return
        // type.
        QName qName = new QName(getRootElement(list));
        WrappedList<T> wrapper = new WrappedList<T>(list);
        Class<WrappedList<T>> clazz = (Class<WrappedList<T>>) wrapper.getClass();


        return new JAXBElement<>(qName, clazz, wrapper);
    }


    /********************************************************************************************************************
     * Convenience Methods.  Does Not use JAXB Model Classes.  Converts Primitive List or Enum to Serialized String
     */

    public static <T> String serializePrimitiveListJson(List<T> list) {
        // Each convenience method here returns null for null or empty input and otherwise hands
        // the list to the matching handler.
        return (list == null || list.isEmpty()) ?
                null :
                JsonArrayHandler.composeJsonFromPrimitiveList(list);
    }

    public static <T> String serializePrimitiveListXml(List<T> list, String listLabel, String itemLabel) {
        return (list == null || list.isEmpty()) ?
                null :
                XmlArrayHandler.composeXmlFromPrimitiveList(list, listLabel, itemLabel);
    }

    public static String serializeDateListJson(List<Date> list, DateFormatType dateFormatType) {
        return (list == null || list.isEmpty()) ?
                null :
                JsonArrayHandler.composeJsonFromDateList(list, dateFormatType);
    }

    public static String serializeDateListXml(List<Date> list, DateFormatType dateFormatType,
                                              String listLabel, String itemLabel) {
        return (list == null || list.isEmpty()) ?
                null :
                XmlArrayHandler.composeXmlFromDateList(list, dateFormatType, listLabel, itemLabel);
    }

    /**
     * Lists every constant of enumClass, so no instance is needed; an enum with RED and GREEN
     * gives ["RED","GREEN"] before pretty printing.
     */
    public static <E extends Enum<E>> String serializeEnumJson(Class<E> enumClass) {
        return JsonArrayHandler.composeJsonFromEnum(enumClass);
    }

    public static <E extends Enum<E>> String serializeEnumXml(Class<E> enumClass,
                                                              String listLabel, String itemLabel) {
        return XmlArrayHandler.composeXmlFromEnum(enumClass, listLabel, itemLabel);
    }


    /***********************************************************************************************************************
     * UnMarshall Methods
     ***********************************************************************************************************************/

    public static <T> T deserialize (String input, Class<T> clazz, MediaType mediaType) {
        // The reader is closed by try-with-resources; any JAXB or IO error is logged and turns
        // into a null result.
        try (Reader reader = new StringReader(input)) {
            JAXBContext jc = JAXBContextFactory.createContext(
                                new Class[]{clazz},
                                getProperties(mediaType)
            );

            // These settings mirror those of the marshallers, so text from serialize, with no root
            // wrapper and "@" on attributes, is read with the same rules.
            Unmarshaller unmarshaller = jc.createUnmarshaller();
            unmarshaller.setProperty("eclipselink.json.attribute-prefix", "@");
            unmarshaller.setProperty("eclipselink.json.wrapper-as-array-name", false);
            unmarshaller.setProperty("eclipselink.json.include-root", false);
            unmarshaller.setProperty("eclipselink.media-type", mediaType.getMoxyMediaType());


            Source source = new StreamSource(reader);

            // Unmarshalling with the declared class binds the document to clazz whatever its root
            // element is named, which JSON written without a root needs.
            JAXBElement<T> jaxbElement = unmarshaller.unmarshal(source, clazz);

            return jaxbElement.getValue();

        } catch (JAXBException | IOException e ) {
            logger.severe(e.getMessage());

            return null;
        }
    }

    public static <T> List<T> deserializeList(String input, final Class<T> clazz, MediaType mediaType) {
        // Wrapper types and Date are read by the array handlers directly, without JAXB; any other
        // class falls through to per-element JAXB unmarshalling.
        switch (clazz.getCanonicalName()) {
            case "java.lang.String":
            case "java.lang.Boolean":
            case "java.lang.Double":
            case "java.lang.Integer":
            case "java.lang.Float":
            case "java.lang.Long":
            case "java.util.Date":
                if (mediaType == MediaType.APPLICATION_XML) {
                    return XmlArrayHandler.parseSimpleArray(input, clazz);
                } else if (mediaType == MediaType.APPLICATION_JSON) {
                    return JsonArrayHandler.parseSimpleArray(input, clazz);
                }
                break;
        }

        // Splits the array into one serialized string per element; a null from the handler gives
        // null.
        List<String> serList = getSerializedObjectList(input, mediaType);
        if (serList == null) {
            return null;
        }
        List<T> list = new ArrayList<>();

        for (String s: serList) {
            // An element that fails to deserialize is added as null, so the result keeps one entry
            // per input element.
            T object = JaxbSerializer.deserialize(s, clazz, mediaType);

            list.add(object);
        }

        return list;
    }


    /***********************************************************************************************************************
     * Fluent Methods
     ***********************************************************************************************************************/

    public static <T> String convertSerialization(String input,
                                                  Class<T> clazz,
                                                  MediaType mediaTypeIn,
                                                  MediaType mediaTypeOut) {
        // With no input type given, it is taken from the first structural character of the input.
        if (mediaTypeIn == null) {
            mediaTypeIn = getMediaType(input);
        }

        T object = JaxbSerializer.deserialize(input, clazz, mediaTypeIn);

        // A null object means the input could not be read, so null is returned instead of
        // serializing nothing.
        if (object == null) {
            return null;
        }

        return JaxbSerializer.serialize(object, mediaTypeOut);
    }

    public static <T> String convertListSerialization(String input,
                                                  Class<T> clazz,
                                                  MediaType mediaTypeIn,
                                                  MediaType mediaTypeOut) {
        if (mediaTypeIn == null) {
            mediaTypeIn = getMediaType(input);
        }

        List<T> list = JaxbSerializer.deserializeList(input, clazz, mediaTypeIn);

        // A list that could not be read, or holds an element that could not be, gives null.
        if (list == null || list.contains(null)) {
            return null;
        }

        return JaxbSerializer.serializeList(list, mediaTypeOut);
    }

    /**
     * Scans for whichever of '<', '{' or '[' comes first: "  {\"a\":[1]}" is JSON and "<a>[1]</a>"
     * is XML; null, empty or text with none of them gives null.
     */
    private static MediaType getMediaType(String input) {
        if (input == null || input.isEmpty()) {
            return null;
        }

        char[] chars = input.toCharArray();

        for (char c : chars) {
            switch (c) {
                case '<': return MediaType.APPLICATION_XML;
                case '{': return MediaType.APPLICATION_JSON;
                case '[': return MediaType.APPLICATION_JSON;
            }
        }

        return null;
    }

    /***********************************************************************************************************************
   * Private Methods
   ***********************************************************************************************************************/
  private static <T> Marshaller getMarshaller(T object, MediaType mediaType) throws JAXBException {
        // A new context is created on each call from the runtime class of object; formatted output
        // is on, and the JSON options match those used when unmarshalling.
        Map<String, Object> jaxbProperties = getProperties(mediaType);

            JAXBContext jc = JAXBContextFactory.createContext(new Class[]{object.getClass()}, jaxbProperties);
            Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
            marshaller.setProperty("eclipselink.json.include-root", false);
            marshaller.setProperty("eclipselink.json.attribute-prefix", "@");
            marshaller.setProperty("eclipselink.json.wrapper-as-array-name", false);
            marshaller.setProperty("eclipselink.media-type", mediaType.getMoxyMediaType());


        return marshaller;
    }

    /**
     * Like getMarshaller, but the context is built from several classes, because the wrapper and
     * its member class must both be known.
     */
    private static Marshaller getListMarshaller(Class[] classes, MediaType mediaType) throws JAXBException {
        Map<String, Object> jaxbProperties = getProperties(mediaType);

        JAXBContext jc = JAXBContextFactory.createContext(classes, jaxbProperties);
        Marshaller marshaller = jc.createMarshaller();
        marshaller.setProperty(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.setProperty("eclipselink.json.include-root", false);
        marshaller.setProperty("eclipselink.json.attribute-prefix", "@");
        marshaller.setProperty("eclipselink.json.wrapper-as-array-name", false);
        marshaller.setProperty("eclipselink.media-type", mediaType.getMoxyMediaType());

        return marshaller;
    }

    private static List<String> getSerializedObjectList(String input, MediaType mediaType) {
            // Any type other than XML, including null, is parsed as JSON.
            return (mediaType == MediaType.APPLICATION_XML) ?
                    XmlArrayHandler.parseArray(input) :
                    JsonArrayHandler.parseArray(input);
    }

    /**
     * The media type is given here as a context property and again by the callers as a marshaller
     * or unmarshaller property; formatted output is set here only for XML.
     */
    private static Map<String, Object> getProperties(MediaType mediaType) {
        Map<String, Object> jaxbProperties = new HashMap<String, Object>();

        switch (mediaType) {
            case APPLICATION_XML:
                jaxbProperties.put("eclipselink.media-type", "application/xml");
                jaxbProperties.put(javax.xml.bind.Marshaller.JAXB_FORMATTED_OUTPUT, true);
                break;
            case APPLICATION_JSON:
                jaxbProperties.put("eclipselink.media-type", "application/json");
                break;
        }

        return jaxbProperties;
    }

    /**
     * Element name for a list wrapper, taken from the first member's class.
     */
    private static <T> String getRootElement(List<T> list) {

        if (list.isEmpty()) {
            return "list";
        }

        T object = list.get(0);
        Class<?> listMemberClass = object.getClass();
        String rootElement = null;

        try {
            XmlRootElement xmlAnnotation = listMemberClass.getAnnotation(XmlRootElement.class);

            if (xmlAnnotation != null) {

                // An explicit XmlRootElement name is pluralised as is, so name "item" gives
                // "items"; "##default" is the annotation's value when no name is set, and then the
                // class name is used.
                if (xmlAnnotation.name() != null && !xmlAnnotation.name().equals("##default")) {
                    rootElement = xmlAnnotation.name() + "s";
                    return rootElement;
                }
            }
        } catch (Exception e) {
            logger.severe(e.getMessage());
        }

        // The simple class name with its first letter lowercased plus "s", so OrderItem gives
        // "orderItems".
        rootElement = listMemberClass.getSimpleName();

        //Upper to Lower Case First Letter
        rootElement = rootElement.substring(0, 1).toLowerCase() + rootElement.substring(1) + "s";

        return rootElement;
    }

}
