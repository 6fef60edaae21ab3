/*
 * Builds and splits JSON arrays for JaxbSerializer using the javax.json API. parseArray breaks an
 * array of objects into one compact JSON string per object so each can be unmarshalled alone.
 * parseSimpleArray reads arrays of strings, numbers, booleans or dates straight into typed lists.
 * The compose methods join pieces into "[a,b,...]" text by hand and pass it through
 * JsonPrettyPrinter, returning null for an empty list.
 */
package com.cydavan.xmljson;

import com.cydavan.json.JsonPrettyPrinter;
import com.cydavan.util.DateFormatType;
import com.cydavan.util.DateHandler;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;
import javax.json.JsonWriter;

/**
 * Handler specials for the different data types involved.
 *
 * For Unmarshalling we need a statically decidable output list type:
 *
 *  e.g.  date list vs string list vs enum list etc
 *
 * For Marshalling, we also need an input list type:
 *
 * if its just a string, there needs to be a different output format from primitive
 * types or Enum.
 */
class JsonArrayHandler {
    /**
     * Logs failures to close writers instead of throwing them.
     */
    static final Logger logger = Logger.getLogger(JsonArrayHandler.class.getSimpleName());

    /*******************************************************************************************************************
     * Parsing Methods
     ******************************************************************************************************************/
    public static List<String> parseArray(String input) {
       // readArray requires a JSON array at the top level; any other input makes the reader throw.
       JsonReader jsonReader = Json.createReader(new StringReader(input));
       JsonArray array = jsonReader.readArray();

       List<String> list = new ArrayList<>();

        for (int i=0; i < array.size(); i++) {
            // getJsonObject casts each element, so every member must be a JSON object; a string or
            // number in the array fails here.
            JsonObject object = array.getJsonObject(i);
            StringWriter stringWriter = new StringWriter();
            // A fresh writer per element yields compact JSON such as {"id":1}, with no surrounding
            // brackets, ready for JaxbSerializer.deserialize.
            JsonWriter jsonWriter = Json.createWriter(stringWriter);

            jsonWriter.writeObject(object);
            stringWriter.flush();

            list.add(stringWriter.toString());
            // The text has already been copied out by toString, so closing the writers here loses
            // nothing; the StringWriter close declares IOException, which is logged.
            jsonWriter.close();
            try {
                stringWriter.close();
            } catch (IOException e) {
                logger.severe(e.getMessage());
            }
        }

        jsonReader.close();

        return list;
    }

    private static List<String> parseArrayOld(String input) {
        List<String> list = new ArrayList<String>();
        int quoteCounter = 0;
        int arrayCounter = 0;
        int objectCounter = 0;

        char[] chars = input.toCharArray();
        StringBuffer buffer = new StringBuffer();

        for (char character : chars) {

            if (arrayCounter == 0 && character != '['){
                break;
            }

            switch (character) {
                case '[':
                    if (quoteCounter == 1 || arrayCounter > 0) {
                        buffer.append(character);
                    }
                    arrayCounter++;
                    break;
                case ']':
                    processPossibleListMember(quoteCounter, arrayCounter, objectCounter, character, buffer, list);
                    arrayCounter--;
                    break;
                case '{':
                    if (quoteCounter == 0) {
                        objectCounter++;
                    }
                    buffer.append(character);
                    break;
                case '}':
                    if (quoteCounter == 0) {
                        objectCounter--;
                    }
                    buffer.append(character);
                    break;
                case '"':
                    quoteCounter = 1 - quoteCounter;
                    buffer.append(character);
                    break;
                case ',':     //Next Element of Simple List
                    processPossibleListMember(quoteCounter, arrayCounter, objectCounter, character, buffer, list);
                    break;
                default:
                    buffer.append(character);
            }
        }

        return list;
    }

    private static void processPossibleListMember(int quoteCounter, int arrayCounter, int objectCounter, char character, StringBuffer buffer, List<String> list) {
        if (quoteCounter == 0 && arrayCounter == 1 && objectCounter == 0) {
            list.add(buffer.toString());
            buffer.setLength(0);
        } else {
            buffer.append(character);
        }
    }

    /**
     * Reads a top-level array and converts each element according to clazz; an element of the
     * wrong JSON type, such as a number when clazz is String, makes the javax.json accessor throw.
     */
    public static <T> List<T> parseSimpleArray(String input, Class<T> clazz) {
        JsonReader jsonReader = Json.createReader(new StringReader(input));
        JsonArray array = jsonReader.readArray();

        List<T> list = new ArrayList<>();

        //Unchecked casts to T, decided by clazz
        if (clazz == String.class) {
            for (int i = 0; i < array.size(); i++) {
                list.add((T) array.getString(i));
            }
        } else if (clazz == Integer.class) {
            for (int i = 0; i < array.size(); i++) {
                // Integer elements are read with getInt, while Long, Double and Float go through
                // the JsonNumber accessors.
                list.add((T) Integer.valueOf(array.getInt(i)));
            }
        } else if (clazz == Long.class) {
            for (int i = 0; i < array.size(); i++) {
                list.add((T) Long.valueOf(array.getJsonNumber(i).longValue()));
            }
        } else if (clazz == Double.class) {
            for (int i = 0; i < array.size(); i++) {
                list.add((T) Double.valueOf(array.getJsonNumber(i).doubleValue()));
            }
        } else if (clazz == Float.class) {
            for (int i = 0; i < array.size(); i++) {
                // Float goes through BigDecimal, so a value such as 0.1 is rounded once to the
                // nearest float rather than first to a double.
                list.add((T) Float.valueOf(array.getJsonNumber(i).bigDecimalValue().floatValue()));
            }
        } else if (clazz == Boolean.class) {
            for (int i = 0; i < array.size(); i++) {
                list.add((T) Boolean.valueOf(array.getBoolean(i)));
            }
        } else if (clazz == Date.class) {
            for (int i = 0; i < array.size(); i++) {
                // Dates are stored as strings and parsed by DateHandler, the counterpart of the
                // formatting in composeJsonFromDateList.
                list.add((T) DateHandler.parse(array.getString(i)));
            }
        } else {
            for (int i = 0; i < array.size(); i++) {
                // Any other class gets the raw strings, cast unchecked to T.
                list.add((T) array.getString(i));  //By Default Return String
            }
        }

        jsonReader.close();

        return list;
    }

    /*******************************************************************************************************************
     * JSON Composition Methods
     ******************************************************************************************************************/

    public static String composeJsonFromJsonList(List<String> jsonList) {
        // Each entry must already be a complete JSON value; {"a":1} and {"a":2} join to
        // [{"a":1},{"a":2}] before pretty printing.
        if (jsonList.isEmpty()) {
            return null;
        }

        StringBuffer listJson = new StringBuffer();

        listJson.append("[");

        // Cleared after the first element, so a comma precedes every later element and none trails
        // the last.
        boolean firstElement = true;

        for (String json: jsonList) {
            if (!firstElement) {
                listJson.append(",");
            }

            firstElement = false;

            listJson.append(json);
        }

        listJson.append("]");

        return JsonPrettyPrinter.prettyPrint(listJson.toString());
    }

    public static <T> String composeJsonFromPrimitiveList(List<T> primitiveList) {
        // Empty input gives null, not "[]", matching the null the JaxbSerializer wrappers return.
        if (primitiveList.isEmpty()) {
            return null;
        }

        StringBuffer listJson = new StringBuffer();

        listJson.append("[");

        boolean firstElement = true;

        for (T object : primitiveList) {
            if (!firstElement) {
                listJson.append(",");
            }

            firstElement = false;

            // Strings are written as JSON strings, quoted and escaped. Numbers and booleans use
            // toString, e.g. 1.5f gives 1.5 and true gives true.
            if (object instanceof String) {
                listJson.append(Json.createValue(object.toString()).toString());
            } else if ((object instanceof Boolean) ||
                    (object instanceof Float) ||
                    (object instanceof Long) ||
                    (object instanceof Double) ||
                    (object instanceof Integer)) {
                listJson.append(object.toString());
            } else {
                // Any other element type, such as Date or an enum, stops the whole call with a
                // RuntimeException naming the class.
                throw new RuntimeException(object.getClass().getSimpleName() + " Type Not Supported With composeJsonFromPrimitiveList");
            }
        }

        listJson.append("]");

        return JsonPrettyPrinter.prettyPrint(listJson.toString());
    }

    public static String composeJsonFromDateList(List<Date> dateList, DateFormatType format) {
        if (dateList.isEmpty()) {
            return null;
        }

        StringBuffer listJson = new StringBuffer();

        listJson.append("[");

        boolean firstElement = true;

        for (Date date : dateList) {
            if (!firstElement) {
                listJson.append(",");
            }

            firstElement = false;


            // Each date is formatted by DateHandler in the given format and written between quotes
            // as a JSON string.
            listJson.append("\"");
            listJson.append(DateHandler.format(date, format));
            listJson.append("\"");

        }

        listJson.append("]");

        return JsonPrettyPrinter.prettyPrint(listJson.toString());
    }

    public static <E extends Enum<E>> String composeJsonFromEnum(Class<E> enumClass) {
        // EnumSet.allOf yields the constants in declaration order, so the array keeps that order;
        // an enum with no constants gives "[]".
        Object[] enumList = EnumSet.allOf(enumClass).toArray();

        StringBuffer listJson = new StringBuffer();

        listJson.append("[");

        boolean firstElement = true;

        for (Object o : enumList) {
            if (!firstElement) {
                listJson.append(",");
            }

            firstElement = false;

            listJson.append("\"");
            // toString is used, so an enum that overrides it is written with that text, not its
            // constant name.
            listJson.append(o.toString());
            listJson.append("\"");
        }

        listJson.append("]");

        return JsonPrettyPrinter.prettyPrint(listJson.toString());

    }
}
