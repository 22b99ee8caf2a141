/*
 * Wraps one call to computeNewDefaultTypeQualifiers as a no-argument function object, capturing
 * the context and extra annotations; the computation runs on every invoke call.
 */
package kotlin.reflect.jvm.internal.impl.load.java.lazy

import kotlin.jvm.internal.Lambda
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.load.java.lazy.ContextKt.computeNewDefaultTypeQualifiers

// Lazily computes the default type qualifiers for a context extended with extra annotations.
internal class DefaultTypeQualifiersProvider(
    private val context: LazyJavaResolverContext,
    private val additionalAnnotations: Annotations
): Lambda<JavaTypeQualifiersByElementType?>(0), () -> JavaTypeQualifiersByElementType? {

    /**
     * Lambda(0) declares arity zero to match this invoke; a null result is returned unchanged.
     */
    override fun invoke(): JavaTypeQualifiersByElementType? {
        return computeNewDefaultTypeQualifiers(context, additionalAnnotations)
    }

}
