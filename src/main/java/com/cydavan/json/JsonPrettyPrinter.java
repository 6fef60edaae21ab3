/*
 * Re-emits a JSON string with indentation by streaming parser events straight into a
 * pretty-printing generator, without building a tree. A stack of context markers records whether
 * the current position is inside an array, inside an object, or just after a key, and the top
 * marker picks between the generator's unnamed and key-named write calls. A key pushes its marker,
 * and the value that follows, or the end of the container that is that value, pops it again. Any
 * exception during the pass is logged and the result is null.
 */
package com.cydavan.json;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonReader;
import javax.json.JsonStructure;
import javax.json.JsonWriter;
import javax.json.stream.JsonGenerator;
import javax.json.stream.JsonGeneratorFactory;
import javax.json.stream.JsonParser;
import javax.json.stream.JsonParser.Event;

public class JsonPrettyPrinter {
	private final static Logger logger = Logger.getLogger("JsonPrettyPrinter");
	/**
	 * Markers pushed on the context stack. Only their distinctness matters, and comparisons with
	 * peek() unbox the Integer, so they compare by value.
	 */
	private final static int ARRAY_CONTEXT = 1;
	private final static int OBJECT_CONTEXT = 2;
	private final static int KEY_CONTEXT = 3;

	public static String prettyPrint(final String json) {
		StringReader reader = new StringReader(json);
		JsonParser parser = Json.createParser(reader);

		// Tracks whether the parser is inside an array, an object, or right after a key
		Stack<Integer> context = new Stack<>();

		Map<String, Object> properties = new HashMap<>(1);
		properties.put(JsonGenerator.PRETTY_PRINTING, true);
		JsonGeneratorFactory generatorFactory = Json.createGeneratorFactory(properties);

		StringWriter writer = new StringWriter();
		JsonGenerator generator = generatorFactory.createGenerator(writer);

		String currentKey = "";
		try {
			while (parser.hasNext()) {
				Event event = parser.next();
				switch (event) {
				case KEY_NAME:
					// The key is only remembered here and nothing is written yet, because the
					// generator's named calls take the key and its value together.
					currentKey = parser.getString();

					context.push(KEY_CONTEXT);
					break;
				case START_OBJECT:
					// Unnamed at top level or as an array element; otherwise the KEY_CONTEXT
					// marker below means this object is the value of currentKey. For {"a":{}},
					// KEY_NAME "a" pushes KEY_CONTEXT, so START_OBJECT writes the named start "a"
					// and pushes OBJECT_CONTEXT on top.
					if (context.empty() || context.peek() == ARRAY_CONTEXT || currentKey == "") {
						generator.writeStartObject();
					} else {
						generator.writeStartObject(currentKey);
					}

					context.push(OBJECT_CONTEXT);
					break;

				case START_ARRAY:
					if (context.empty() || context.peek() == ARRAY_CONTEXT || currentKey == "") {
						generator.writeStartArray();
					} else {
						generator.writeStartArray(currentKey);
					}

					context.push(ARRAY_CONTEXT);
					break;

				case END_ARRAY:
					generator.writeEnd();
					// Pops the array's own marker; if the array was a key's value, the key marker
					// under it is popped too, so the parent object's context is on top again.
					context.pop();

					if (!context.empty() && context.peek() == KEY_CONTEXT) {
						context.pop();
					}
					break;

				case END_OBJECT:
					generator.writeEnd();
					context.pop();

					if (!context.empty() && context.peek() == KEY_CONTEXT) {
						context.pop();
					}
					break;

				case VALUE_FALSE:
					// Scalars in an array are written unnamed. After a key they are written with
					// that key and the key marker is popped, leaving OBJECT_CONTEXT on top for the
					// next key. For {"x":false}, the stack goes OBJECT, then OBJECT and KEY, then
					// back to OBJECT.
					if (context.peek() == ARRAY_CONTEXT || currentKey == "") {
						generator.write(false);
					} else if (context.peek() == KEY_CONTEXT) {
						generator.write(currentKey, false);
						context.pop();
					}
					break;

				case VALUE_TRUE:
					if (context.peek() == ARRAY_CONTEXT || currentKey == "") {
						generator.write(true);
					} else if (context.peek() == KEY_CONTEXT) {
						generator.write(currentKey, true);
						context.pop();
					}
					break;

				case VALUE_NULL:
					if (context.peek() == ARRAY_CONTEXT || currentKey == "") {
						generator.writeNull();
					} else if (context.peek() == KEY_CONTEXT) {
						generator.writeNull(currentKey);
						context.pop();
					}
					break;

				case VALUE_STRING:
					String value = parser.getString();
					if (context.peek() == ARRAY_CONTEXT || currentKey == "") {
						generator.write(value);
					} else if (context.peek() == KEY_CONTEXT) {
						generator.write(currentKey, value);
						context.pop();
					}
					break;

				case VALUE_NUMBER:
					if (context.peek() == ARRAY_CONTEXT || currentKey == "") {
						// Reading through BigDecimal keeps full precision at any size, and
						// integral values are converted to BigInteger so they are emitted as whole
						// numbers.
						if (parser.isIntegralNumber()) {
							generator.write(parser.getBigDecimal().toBigInteger());
						} else {
							generator.write(parser.getBigDecimal());
						}
					} else if (context.peek() == KEY_CONTEXT) {
						if (parser.isIntegralNumber()) {
							generator.write(currentKey, parser.getBigDecimal().toBigInteger());
						} else {
							generator.write(currentKey, parser.getBigDecimal());
						}

						context.pop();
					}
					break;
				}
			}
		} catch (Exception e) {
			// Errors are logged and give null, not the output generated before the failure.
			logger.severe("JsonPrettyPrinting Exception: " + e.getMessage());
			return null;
		}
		// The generator buffers output, so it must be flushed before the StringWriter is read;
		// trim drops any leading or trailing whitespace from the pretty printing.
		generator.flush();
		writer.flush();

		return writer.toString().trim();

	}

	@SuppressWarnings("unused")
	private static String prettyPrintOld(String json) {
		String returnValue = null;

		Map<String, Boolean> config = new HashMap<String, Boolean>();
		config.put(JsonGenerator.PRETTY_PRINTING, true);

		JsonReader jsonReader = Json.createReader(new StringReader(json));
		JsonStructure jsonStructure = jsonReader.read();

		try (StringWriter stringWriter = new StringWriter();
				JsonWriter jsonWriter = Json.createWriterFactory(config).createWriter(stringWriter);) {
			jsonWriter.write(jsonStructure);
			stringWriter.flush();

			returnValue = stringWriter.toString();

			System.out.println("Here is the output" + stringWriter.toString() + "<<<<<<<<<<<<");

		} catch (IOException e) {
			logger.severe(e.getMessage());
		}
		jsonReader.close();
		return returnValue;
	}

}
