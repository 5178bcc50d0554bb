/*
 * Parses line-oriented validator output into error and warning messages. Each line has the form
 * location[:position]: type: message, and the location may be quoted so that it can contain
 * colons. Empty output adds nothing. A malformed line aborts the parse with a ValidatorException,
 * and messages from earlier lines stay added.
 */
package com.xk72.charles.validator;

import java.net.URL;

public final class LineValidatorParser extends ValidatorResults
{

   @Override
   public final void parse(URL url, String output) throws ValidatorException {
         if (output.length() == 0) {
            return;
         }
         String[] lines;
         int closingQuote;
         int separator;
         int messageSeparator;
         int typeSeparator;
         int lineIndex;
         String typeText;
         ValidatorMessage message;
         int lineCount = (lines = output.split("\n")).length;
         for (lineIndex = 0; lineIndex < lineCount; ++lineIndex) {
            String line = lines[lineIndex];
            // For a quoted location, the colon right after the closing quote is the separator;
            // otherwise the first colon in the line is.
            if (line.startsWith("\"")) {
               if ((closingQuote = line.indexOf(34, 1)) == -1) {
                  throw new ValidatorException("Invalid line (no closing quote): " + line);
               }
               if (closingQuote + 1 >= line.length() || line.charAt(closingQuote + 1) != ':') {
                  throw new ValidatorException("Invalid line (no separator after quote); " + line);
               }
               separator = closingQuote + 1;
            } else if ((separator = line.indexOf(58)) == -1) {
               throw new ValidatorException("Invalid line (no separators): " + line);
            }
            // The type starts after the first ": " in the whole line and the message after the
            // next one, so the message itself may contain ": ".
            if ((typeSeparator = line.indexOf(": ")) == -1) {
               throw new ValidatorException("Invalid line (no type): " + line);
            }
            if ((messageSeparator = line.indexOf(": ", typeSeparator + 2)) == -1) {
               throw new ValidatorException("Invalid line (no message): " + line);
            }
            int space;
            // Only the first word of the type text counts: "error" and "non-document-error" become
            // errors, and anything else becomes a warning.
            String type = (space = (typeText = line.substring(typeSeparator + 2, messageSeparator)).indexOf(32)) == -1 ? typeText : typeText.substring(0, space);
            if ("error".equals(type) || "non-document-error".equals(type)) {
               message = new ValidatorMessage(ValidatorMessage.Type.ERROR);
            } else {
               message = new ValidatorMessage(ValidatorMessage.Type.WARNING);
            }
            int rangeEnd;
            if (separator != typeSeparator) {
               // position is "line" or "line.col", optionally followed by a "-" range
               String position;
               if ((rangeEnd = (position = line.substring(separator + 1, typeSeparator)).indexOf(45)) == -1) {
                  rangeEnd = position.length();
               }
               int dot;
               if ((dot = position.indexOf(46)) != -1 && dot < rangeEnd) {
                  message.setLine(Integer.valueOf(position.substring(0, dot)));
                  message.setCol(Integer.valueOf(position.substring(dot + 1, rangeEnd)));
               } else {
                  message.setLine(Integer.valueOf(position.substring(0, rangeEnd)));
               }
            }
            message.setMessage(line.substring(messageSeparator + 2));
            if (message.getType() == ValidatorMessage.Type.ERROR) {
               this.errors.add(message);
            } else {
               this.warnings.add(message);
            }
         }

      }
}
