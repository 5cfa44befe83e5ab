package app.reflect.records;

import com.bumptech.glide.f;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Record support for a VM without Java records: no class is reported as a record, and every
 * record component lookup throws an {@link UnsupportedOperationException}.
 */
public final class NoRecordReflection extends f {
  /**
   * No class is reported as a record.
   */
  @Override
  public boolean B(Class type) {
    return false;
  }

  @Override
  public String[] x(Class type) {
    throw new UnsupportedOperationException(
        "Records are not supported on this JVM, this method should not be called");
  }

  @Override
  public Method r(Class type, Field field) {
    throw new UnsupportedOperationException(
        "Records are not supported on this JVM, this method should not be called");
  }

  @Override
  public Constructor s(Class recordClass) {
    throw new UnsupportedOperationException(
        "Records are not supported on this JVM, this method should not be called");
  }
}
