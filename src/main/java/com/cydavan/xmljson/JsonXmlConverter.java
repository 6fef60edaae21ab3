/*
 * Streams JSON parser events into an XML stream writer, nesting elements inside one root element
 * to mirror the JSON structure. Objects become object elements and arrays become array elements
 * whose scalar members each sit in a value element. Each key becomes an element named after the
 * cleaned key, holding its value. A stack of contexts records whether the writer is inside an
 * array, an object or a key, so a value or a closing bracket knows which open elements to end. For
 * example {"a":[1,true]} gives
 * <root><object><a><array><value>1</value><value>true</value></array></a></object></root> after
 * the XML declaration.
 */
package com.cydavan.xmljson;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Stack;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.stream.JsonParser;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

/**
 * Simple Converter from JSON to XML
 *
 */
public class JsonXmlConverter
{
    static final Logger logger = Logger.getLogger(JsonXmlConverter.class.getSimpleName());

    private static final String ROOT_ELEMENT   = "root";
    private static final String OBJECT_ELEMENT = "object";
    private static final String ARRAY_ELEMENT  = "array";
    private static final String VALUE_ELEMENT  = "value";

    /**
     * Markers pushed on the context stack; the values only need to differ.
     */
    private static final int ARRAY_CONTEXT  = 1;
    private static final int OBJECT_CONTEXT = 2;
    private static final int KEY_CONTEXT = 3;

    /**
     * Converts JSON to XML
     *
     * @param json the JSON input
     * @return the XML document, wrapped in a root element, or null when the JSON cannot be read
     */
    public static String convertToXml(String json)
    {
        StringReader reader = new StringReader(json);

        JsonParser parser = Json.createParser(reader);

        // The top of the stack is the innermost open construct; a KEY_CONTEXT entry is popped once
        // its value has been written.
        Stack<Integer> context = new Stack<Integer>();

        StringWriter writer = new StringWriter();

        try
        {
            XMLOutputFactory output = XMLOutputFactory.newInstance();

            XMLStreamWriter xwriter = output.createXMLStreamWriter(writer);

            xwriter.writeStartDocument();

            // Wrapping everything in one root element gives a single XML document even when the
            // JSON top level is an array.
            xwriter.writeStartElement(ROOT_ELEMENT);

            String currentKey = "";

            while (parser.hasNext())
            {
                JsonParser.Event event = parser.next();

                switch (event)
                {
                    case START_OBJECT:
                        context.push(OBJECT_CONTEXT);

                        xwriter.writeStartElement(OBJECT_ELEMENT);

                        break;

                    case START_ARRAY:
                        context.push(ARRAY_CONTEXT);

                        xwriter.writeStartElement(ARRAY_ELEMENT);

                        break;

                    case KEY_NAME:
                        // The key's element stays open until its value ends: a scalar closes it
                        // directly, while an object or array closes it at its END event.
                        context.push(KEY_CONTEXT);

                        currentKey = parser.getString();

                        //Valid XML Names
                        currentKey = currentKey.replaceAll("(^[^A-Za-z]*)|([^A-Za-z0-9\\-_]*)", "");

                        if (currentKey.isEmpty())
                        {
                            // A key with no letter, such as "2024", keeps its digits behind an underscore
                            currentKey = "_" + parser.getString().replaceAll("[^A-Za-z0-9\\-_]*", "");
                        }

                        xwriter.writeStartElement(currentKey);

                        break;

                    case VALUE_STRING:
                        String value = parser.getString();

                        // Inside an array each scalar gets its own value element; after a key the
                        // key's open element takes the text, so the key context is popped here,
                        // and the writeEndElement below closes whichever element is open.
                        if (context.peek() == ARRAY_CONTEXT)
                        {
                            xwriter.writeStartElement(VALUE_ELEMENT);
                        }
                        else if (context.peek() == KEY_CONTEXT)
                        {
                            context.pop();
                        }

                        xwriter.writeCharacters(value);
                        xwriter.writeEndElement();

                        break;

                    case VALUE_NUMBER:
                        String numberValue = null;

                        if (context.peek() == ARRAY_CONTEXT)
                        {
                            xwriter.writeStartElement(VALUE_ELEMENT);
                        }
                        else if (context.peek() == KEY_CONTEXT)
                        {
                            context.pop();
                        }

                        // Integral numbers are written without a fraction via BigInteger; others
                        // use toPlainString, which avoids exponent notation, so 1.5E-3 becomes
                        // 0.0015.
                        if (parser.isIntegralNumber())
                        {
                            numberValue = parser.getBigDecimal().toBigInteger().toString();
                        }
                        else
                        {
                            numberValue = parser.getBigDecimal().toPlainString();
                        }

                        xwriter.writeCharacters(numberValue);
                        xwriter.writeEndElement();

                        break;

                    case VALUE_FALSE:
                        if (context.peek() == ARRAY_CONTEXT)
                        {
                            xwriter.writeStartElement(VALUE_ELEMENT);
                        }
                        else if (context.peek() == KEY_CONTEXT)
                        {
                            context.pop();
                        }

                        xwriter.writeCharacters("false");
                        xwriter.writeEndElement();

                        break;

                    case VALUE_TRUE:
                        if (context.peek() == ARRAY_CONTEXT)
                        {
                            xwriter.writeStartElement(VALUE_ELEMENT);
                        }
                        else if (context.peek() == KEY_CONTEXT)
                        {
                            context.pop();
                        }

                        xwriter.writeCharacters("true");
                        xwriter.writeEndElement();

                        break;

                    case VALUE_NULL:
                        if (context.peek() == ARRAY_CONTEXT)
                        {
                            xwriter.writeStartElement(VALUE_ELEMENT);
                        }
                        else if (context.peek() == KEY_CONTEXT)
                        {
                            context.pop();
                        }

                        // JSON null becomes an element with no text.
                        xwriter.writeCharacters("");
                        xwriter.writeEndElement();

                        break;

                    case END_OBJECT:
                        // Pops this object's own context and closes its element.
                        context.pop();

                        xwriter.writeEndElement();

                        // Close the enclosing key element
                        if (!context.empty() && context.peek() == KEY_CONTEXT)
                        {
                            context.pop();

                            xwriter.writeEndElement();
                        }

                        break;

                    case END_ARRAY:
                        context.pop();

                        xwriter.writeEndElement();

                        // Close the enclosing key element
                        if (!context.empty() && context.peek() == KEY_CONTEXT)
                        {
                            context.pop();

                            xwriter.writeEndElement();
                        }

                        break;
                }
            }

            // Closes the root element once the parser has no more events.
            xwriter.writeEndElement();

            xwriter.writeEndDocument();

            xwriter.flush();
        }
        catch (Exception e)
        {
            // On a parse or write error, null is returned, not the partial XML written so far.
            logger.severe(e.getMessage());
            return null;
        }

        return writer.toString();
    }
}
