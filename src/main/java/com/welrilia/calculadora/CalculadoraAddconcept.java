package com.welrilia.calculadora;

import android.content.Intent;
import android.os.Bundle;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

/**
 * Form that appends one concept with a price, and a count of 0, to temp.xml in the files
 * directory.
 */
public class CalculadoraAddconcept extends AppCompatActivity {
    private File tempFile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addconcept_calculadora);

        TextView editInfo = findViewById(R.id.textView);
        tempFile = new File(getFilesDir(), "temp.xml");

        // temp.xml must already exist, since agregarConceptoFicheroXML reads it before writing.
        editInfo.setText("Para agregar un nuevo copcento rellene los campos siguientes. Pinche en Guardar para salvar los cambios. (Nota: Es necesario haber pinchado en el botón guardar de la ventana anterior)");

        Button volverButton = findViewById(R.id.volverButton);
        volverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Crear un nuevo Intent para iniciar la actividad CalculadoraSettings
                Intent intent = new Intent(getApplicationContext(), CalculadoraSettings.class);

                // Iniciar la actividad CalculadoraSettings
                startActivity(intent);
            }
        });

        Button guardarButton = findViewById(R.id.guardarButton);
        guardarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to CalculadoraSettings whether or not the concept was written.
                agregarConceptoFicheroXML(tempFile);

                // Crear un nuevo Intent para iniciar la actividad CalculadoraSettings
                Intent intent = new Intent(getApplicationContext(), CalculadoraSettings.class);

                // Iniciar la actividad CalculadoraSettings
                startActivity(intent);
            }
        });
    }

    /**
     * Rewrites fichero as a copy of itself plus one new elemento. Does nothing but toast when a
     * field is empty or the price is not above zero.
     */
    private void agregarConceptoFicheroXML(File fichero) {
        EditText editTextConcepto = findViewById(R.id.editTextConcepto);
        EditText editTextPrecio = findViewById(R.id.editTextPrecio);

        String concepto = editTextConcepto.getText().toString();
        String precioString = editTextPrecio.getText().toString();

        // Verificar si ambos campos no están vacíos antes de agregar el contenido al archivo XML
        if (!concepto.isEmpty() && !precioString.isEmpty()) {
            FileOutputStream fileOutputStream = null;
            FileInputStream fileInputStream = null;
            try {
                BigDecimal precio = new BigDecimal(precioString); // Utilizar BigDecimal para almacenar el precio

                // Verificar que el precio sea un número positivo
                if (precio.compareTo(BigDecimal.ZERO) <= 0) {
                    Toast.makeText(getApplicationContext(), "El precio debe ser un número positivo", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Built in the cache directory and moved over the original only after everything
                // is written. An error part way leaves fichero untouched.
                File ficheroTemporal = new File(getCacheDir(), "temp.xml"); // Crear un archivo temporal para almacenar el contenido del archivo XML original y el nuevo concepto
                fileOutputStream = new FileOutputStream(ficheroTemporal); // Crear un FileOutputStream para escribir en el archivo temporal
                XmlSerializer serializer = Xml.newSerializer(); // Crear un serializador XML para escribir en el archivo temporal
                serializer.setOutput(fileOutputStream, "UTF-8"); // Establecer la salida del serializador XML en el archivo temporal

                // If fichero does not exist this throws, and the user is told that nothing was
                // added.
                fileInputStream = new FileInputStream(fichero); // Crear un FileInputStream para leer el contenido del archivo XML original
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); // Obtener una instancia de XmlPullParserFactory
                XmlPullParser parser = factory.newPullParser(); // Obtener una instancia de XmlPullParser
                parser.setInput(fileInputStream, null); // Establecer la entrada del analizador XML en el FileInputStream

                int eventType = parser.getEventType(); // Obtener el tipo de evento actual del analizador XML
                // Only element names and text are copied. Attributes, comments and the XML
                // declaration are not carried over. The root is left open, so that the new
                // elemento goes inside it.
                while (eventType != XmlPullParser.END_DOCUMENT) { // Recorrer todos los elementos del archivo XML original
                    if (eventType == XmlPullParser.START_TAG) { // Si el tipo de evento es una etiqueta de apertura
                        serializer.startTag(null, parser.getName()); // Escribir la misma etiqueta en el archivo temporal
                    } else if (eventType == XmlPullParser.TEXT) { // Si el tipo de evento es texto
                        serializer.text(parser.getText()); // Escribir el mismo texto en el archivo temporal
                    } else if (eventType == XmlPullParser.END_TAG && parser.getDepth() > 1) { // Si el tipo de evento es una etiqueta de cierre que no es la raíz
                        serializer.endTag(null, parser.getName()); // Escribir la misma etiqueta en el archivo temporal
                    }
                    eventType = parser.next(); // Avanzar al siguiente evento
                }

                // Agregar el nuevo concepto al archivo temporal
                serializer.startTag(null, "elemento"); // Escribir la etiqueta de apertura para un nuevo elemento
                serializer.startTag(null, "concepto"); // Escribir la etiqueta de apertura para el concepto
                serializer.text(concepto); // Escribir el texto del concepto
                serializer.endTag(null, "concepto"); // Escribir la etiqueta de cierre para el concepto
                serializer.startTag(null, "precio"); // Escribir la etiqueta de apertura para el precio
                serializer.text(precio.toString()); // Escribir el texto del precio
                serializer.endTag(null, "precio"); // Escribir la etiqueta de cierre para el precio
                serializer.startTag(null, "cantidad"); // Escribir la etiqueta de apertura para la cantidad
                // New concepts start with a count of 0, so they load in white and are left out of
                // the total.
                serializer.text("0"); // Escribir el valor inicial de la cantidad
                serializer.endTag(null, "cantidad"); // Escribir la etiqueta de cierre para la cantidad
                serializer.endTag(null, "elemento"); // Escribir la etiqueta de cierre para el elemento
                serializer.endDocument(); // Cerrar el elemento raíz

                serializer.flush(); // Asegurarse de que todos los datos se escriben en el archivo temporal
                fileOutputStream.flush();
                fileOutputStream.close();
                fileInputStream.close();

                // Sustituir el archivo original por el temporal
                if (fichero.exists()) {
                    fichero.delete();
                }
                ficheroTemporal.renameTo(fichero);

                editTextConcepto.setText("");
                editTextPrecio.setText("");
                Toast.makeText(getApplicationContext(), "Contenido agregado correctamente", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "No se pudo agregar el concepto", Toast.LENGTH_SHORT).show();
            } finally {
                try {
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), "Ingrese un concepto y un precio antes de agregar contenido", Toast.LENGTH_SHORT).show();
        }
    }
}
