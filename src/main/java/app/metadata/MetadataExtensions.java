/*
 * Declares the protobuf extensions that attach extra data to Kotlin metadata messages. Most are
 * annotation lists on classes, constructors, functions, properties, property getters and setters,
 * enum entries, value parameters, types and type parameters. The others are an integer on packages
 * and a single annotation argument value on properties. Each field ties together a container type,
 * a field number and a wire type. registerAllExtensions adds every one of them to a registry, and
 * that registry must be handed to parsing for these fields to be read as typed values.
 */
package app.metadata;

import java.util.List;

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Annotation;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Class;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Constructor;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$EnumEntry;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Function;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Package;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Property;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$Type;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$TypeParameter;
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf$ValueParameter;
import kotlin.reflect.jvm.internal.impl.protobuf.ExtensionRegistryLite;
import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite;
import kotlin.reflect.jvm.internal.impl.protobuf.WireFormat$FieldType;

public final class MetadataExtensions {
    /**
     * This field is stored as a plain INT32 rather than a message, so the extension value is an
     * Integer.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Package, Integer> packageFqName = GeneratedMessageLite.d(ProtoBuf$Package.s, 0, null, 151, WireFormat$FieldType.INT32, Integer.class);
    /**
     * Field numbers only need to be unique within one extended message type. That is why 150
     * repeats across the annotation lists of different containers.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Class, List<ProtoBuf$Annotation>> classAnnotation = GeneratedMessageLite.b(ProtoBuf$Class.R, ProtoBuf$Annotation.o, 150, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Constructor, List<ProtoBuf$Annotation>> constructorAnnotation = GeneratedMessageLite.b(ProtoBuf$Constructor.q, ProtoBuf$Annotation.o, 150, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Function, List<ProtoBuf$Annotation>> functionAnnotation = GeneratedMessageLite.b(ProtoBuf$Function.C, ProtoBuf$Annotation.o, 150, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertyAnnotation = GeneratedMessageLite.b(ProtoBuf$Property.C, ProtoBuf$Annotation.o, 150, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
    /**
     * ProtoBuf$Property carries four extensions, so each needs its own number: 150 for its
     * annotations, 151 for compileTimeValue, 152 for the getter and 153 for the setter.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertyGetterAnnotation = GeneratedMessageLite.b(ProtoBuf$Property.C, ProtoBuf$Annotation.o, 152, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, List<ProtoBuf$Annotation>> propertySetterAnnotation = GeneratedMessageLite.b(ProtoBuf$Property.C, ProtoBuf$Annotation.o, 153, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
    /**
     * The fields without initializers are assigned in the static block below. Class initialization
     * finishes that block before registerAllExtensions can run, so none of these fields is null
     * there.
     */
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Property, ProtoBuf$Annotation.Argument.Value> compileTimeValue;
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$EnumEntry, List<ProtoBuf$Annotation>> enumEntryAnnotation;
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$ValueParameter, List<ProtoBuf$Annotation>> parameterAnnotation;
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$Type, List<ProtoBuf$Annotation>> typeAnnotation;
    public static final GeneratedMessageLite.GeneratedExtension<ProtoBuf$TypeParameter, List<ProtoBuf$Annotation>> typeParameterAnnotation;

    static {
        ProtoBuf$Property property = ProtoBuf$Property.C;
        ProtoBuf$Annotation.Argument.Value value = ProtoBuf$Annotation.Argument.Value.x;
        // This is the only single-valued message extension here: it holds one
        // ProtoBuf$Annotation.Argument.Value rather than a list.
        compileTimeValue = GeneratedMessageLite.d(property, value, value, 151, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.Argument.Value.class);
        enumEntryAnnotation = GeneratedMessageLite.b(ProtoBuf$EnumEntry.o, ProtoBuf$Annotation.o, 150, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
        parameterAnnotation = GeneratedMessageLite.b(ProtoBuf$ValueParameter.t, ProtoBuf$Annotation.o, 150, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
        typeAnnotation = GeneratedMessageLite.b(ProtoBuf$Type.B, ProtoBuf$Annotation.o, 150, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
        typeParameterAnnotation = GeneratedMessageLite.b(ProtoBuf$TypeParameter.u, ProtoBuf$Annotation.o, 150, WireFormat$FieldType.MESSAGE, ProtoBuf$Annotation.class);
    }

    /**
     * Each of the twelve fields is added exactly once. An extension declared above but left out
     * here would not be recognised when parsing with this registry.
     */
    public static void registerAllExtensions(ExtensionRegistryLite registry) {
        registry.add(packageFqName);
        registry.add(classAnnotation);
        registry.add(constructorAnnotation);
        registry.add(functionAnnotation);
        registry.add(propertyAnnotation);
        registry.add(propertyGetterAnnotation);
        registry.add(propertySetterAnnotation);
        registry.add(compileTimeValue);
        registry.add(enumEntryAnnotation);
        registry.add(parameterAnnotation);
        registry.add(typeAnnotation);
        registry.add(typeParameterAnnotation);
    }
}
