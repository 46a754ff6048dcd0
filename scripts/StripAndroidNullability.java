// Copies android-all without its @android.annotation.Nullable/@NonNull marks, for the Kotlin
// compile only: the SDK's android.jar that the app was written against carries none, while
// Kotlin 1.3 enforces them on the framework jar. Usage: java -cp asm.jar THIS in.jar out.jar
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.TypePath;

public class StripAndroidNullability {

    /**
     * Matches the exact JVM type descriptors of the two framework annotations; any other
     * annotation, including androidx or javax nullability, is kept.
     */
    static boolean dropped(String descriptor) {
        return descriptor.equals("Landroid/annotation/Nullable;") || descriptor.equals("Landroid/annotation/NonNull;");
    }

    public static void main(String[] args) throws Exception {
        // Closing the output stream at the end of this block writes the zip's central directory,
        // so the output jar is complete only once the loop has run through every input entry.
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            // One 64 KiB buffer is reused for every entry.
            byte[] buffer = new byte[1 << 16];
            // Entries are copied in input order; getNextEntry also ends the previous entry, so
            // each read loop below sees only one entry's bytes.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // read returns -1 at the end of the current entry, so this gathers the whole entry
                // into memory before it is written.
                for (int n; (n = in.read(buffer)) > 0; ) bytes.write(buffer, 0, n);
                byte[] data = bytes.toByteArray();
                // Only class files are rewritten; every other entry is copied byte for byte.
                if (entry.getName().endsWith(".class")) {
                    // Flags 0 recompute neither frames nor max stack, which holds because no
                    // instruction is touched and only annotation attributes are dropped.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassVisitor(Opcodes.ASM9, writer) {
                        @Override
                        public MethodVisitor visitMethod(int access, String name, String desc, String sig, String[] exceptions) {
                            // Wrapping the writer's own method visitor passes everything else
                            // about the method through unchanged.
                            return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, desc, sig, exceptions)) {
                                @Override
                                public AnnotationVisitor visitAnnotation(String d, boolean visible) {
                                    // Returning null makes ASM skip the annotation's values, so
                                    // nothing of it reaches the writer; this covers the method's
                                    // return-value annotations.
                                    return dropped(d) ? null : super.visitAnnotation(d, visible);
                                }

                                @Override
                                public AnnotationVisitor visitParameterAnnotation(int parameter, String d, boolean visible) {
                                    return dropped(d) ? null : super.visitParameterAnnotation(parameter, d, visible);
                                }

                                @Override
                                public AnnotationVisitor visitTypeAnnotation(int ref, TypePath path, String d, boolean visible) {
                                    // Type annotations on the method's signature types are
                                    // filtered by descriptor too, whatever their target reference
                                    // and type path.
                                    return dropped(d) ? null : super.visitTypeAnnotation(ref, path, d, visible);
                                }
                            };
                        }

                        @Override
                        public FieldVisitor visitField(int access, String name, String desc, String sig, Object value) {
                            // Only the field's declaration annotations are filtered here; its type
                            // annotations pass through.
                            return new FieldVisitor(Opcodes.ASM9, super.visitField(access, name, desc, sig, value)) {
                                @Override
                                public AnnotationVisitor visitAnnotation(String d, boolean visible) {
                                    return dropped(d) ? null : super.visitAnnotation(d, visible);
                                }
                            };
                        }
                    }, 0);
                    // The rewritten class replaces the original bytes for the entry written below.
                    data = writer.toByteArray();
                }
                // A fresh entry with only the name is used so that the sizes and CRC recorded for
                // the input entry are not carried over to a class whose length has changed;
                // ZipOutputStream computes them itself.
                out.putNextEntry(new ZipEntry(entry.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }
}
