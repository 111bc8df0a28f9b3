/* Stand-in for the db4o object database, which no registry serves: a small embedded store. */
package com.db4o.internal;

import com.db4o.ObjectSet;
import com.db4o.config.EmbeddedConfiguration;
import com.db4o.ext.Db4oIOException;
import com.db4o.ext.ExtObjectContainer;
import com.db4o.internal.slots.Slot;
import com.db4o.query.Predicate;
import com.db4o.query.Query;
import com.db4o.query.QueryComparator;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

/**
 * The objects of one database file, kept in memory under their ids. Each object stays the same
 * instance while the container is open. commit writes every object as one record of its fields;
 * strings, numbers and booleans are written as values, collections with their elements, and other
 * objects as the id of their own record. All methods hold the container's lock.
 */
public class LocalObjectContainer implements ExtObjectContainer {
	private final EmbeddedConfiguration config;
	private final File file;
	private final Map<Integer, Object> objects = new TreeMap<Integer, Object>();
	private final Map<Object, Integer> ids = new IdentityHashMap<Object, Integer>();
	private final Map<Integer, Slot> slots = new HashMap<Integer, Slot>();
	private final Map<Class<?>, List<Field>> fieldCache = new HashMap<Class<?>, List<Field>>();
	private final LocalTransaction transaction = new LocalTransaction(this);
	private int lastId;
	private boolean closed;

	/**
	 * Unlike db4o, which locks the file so that a second open fails, this stub lets two containers
	 * open one path, and each commit overwrites the other's file.
	 */
	public LocalObjectContainer(EmbeddedConfiguration config, String path) {
		this.config = config;
		this.file = new File(path);
		if (file.exists()) {
			read();
		}
	}

	/** The transaction that the container's internals (slots, references) are reached through. */
	public LocalTransaction transaction() {
		return transaction;
	}

	/**
	 * Registers everything reachable, known or new, whereas db4o updates a known object only to
	 * its update depth, by default just the object's own fields, unless cascadeOnUpdate is set.
	 */
	@Override
	public synchronized void store(Object object) {
		checkOpen();
		register(object, identitySet());
	}

	private void register(Object o, Set<Object> seen) {
		if (o == null || isValue(o.getClass()) || !seen.add(o)) {
			return;
		}
		if (o instanceof Collection) {
			for (Object element : (Collection<?>) o) {
				register(element, seen);
			}
			return;
		}
		if (!ids.containsKey(o)) {
			ids.put(o, ++lastId);
			objects.put(lastId, o);
		}
		for (Field f : fields(o.getClass())) {
			register(fieldValue(f, o), seen);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> ObjectSet<T> queryByExample(Object example) {
		checkOpen();
		if (example instanceof Class) {
			return query((Class<T>) example);
		}
		List<Object> result = new ArrayList<Object>();
		for (Object o : extent(example.getClass())) {
			if (matchesExample(example, o)) {
				result.add(o);
			}
		}
		return new Result<T>((List<T>) result);
	}

	/**
	 * Reference fields are compared with equals here, whereas db4o treats a non-null member object
	 * of the example as a nested example.
	 */
	private boolean matchesExample(Object example, Object candidate) {
		for (Field f : fields(example.getClass())) {
			Object wanted = fieldValue(f, example);
			boolean isDefault = wanted == null || Boolean.FALSE.equals(wanted)
					|| (wanted instanceof Number && ((Number) wanted).doubleValue() == 0)
					|| (wanted instanceof Character && (Character) wanted == 0);
			if (!isDefault && !Objects.equals(wanted, fieldValue(f, candidate))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public <T> ObjectSet<T> query(Predicate<T> predicate) {
		return query(predicate, null);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> ObjectSet<T> query(Predicate<T> predicate, QueryComparator<T> comparator) {
		checkOpen();
		List<T> result = new ArrayList<T>();
		for (Object o : extent(predicate.extentType())) {
			if (predicate.match((T) o)) {
				result.add((T) o);
			}
		}
		if (comparator != null) {
			result.sort(comparator::compare);
		}
		return new Result<T>(result);
	}

	@Override
	@SuppressWarnings("unchecked")
	public synchronized <T> ObjectSet<T> query(Class<T> clazz) {
		checkOpen();
		return new Result<T>((List<T>) extent(clazz));
	}

	@Override
	public Query query() {
		return new SodaQuery(null, null);
	}

	@Override
	public synchronized void delete(Object object) {
		checkOpen();
		delete(object, identitySet());
	}

	private void delete(Object o, Set<Object> seen) {
		if (o == null || !seen.add(o)) {
			return;
		}
		if (o instanceof Collection) {
			for (Object element : (Collection<?>) o) {
				delete(element, seen);
			}
			return;
		}
		Integer id = ids.remove(o);
		if (id == null) {
			return;
		}
		objects.remove(id);
		if (config.cascadesOnDelete(o.getClass())) {
			for (Field f : fields(o.getClass())) {
				delete(fieldValue(f, o), seen);
			}
		}
	}

	/**
	 * Writes the current state of every registered object, where db4o commits only what store and
	 * delete touched, so here a change to a stored object lasts without calling store.
	 */
	@Override
	public synchronized void commit() {
		checkOpen();
		Map<Integer, Slot> written = new HashMap<Integer, Slot>();
		File tmp = new File(file.getPath() + ".tmp");
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp))) {
			out.writeInt(lastId);
			for (Map.Entry<Integer, Object> entry : objects.entrySet()) {
				int start = out.size();
				Object o = entry.getValue();
				out.writeInt(entry.getKey());
				out.writeUTF(o.getClass().getName());
				List<Field> fields = fields(o.getClass());
				out.writeInt(fields.size());
				for (Field f : fields) {
					out.writeUTF(f.getName());
					writeValue(out, fieldValue(f, o));
				}
				written.put(entry.getKey(), new Slot(start, out.size() - start));
			}
		} catch (IOException e) {
			throw new Db4oIOException(e);
		}
		if (!tmp.renameTo(file)) {
			throw new Db4oIOException("cannot write " + file);
		}
		slots.clear();
		slots.putAll(written);
	}

	private void writeValue(DataOutputStream out, Object v) throws IOException {
		if (v instanceof String) {
			byte[] bytes = ((String) v).getBytes(StandardCharsets.UTF_8);
			out.writeByte('S');
			out.writeInt(bytes.length);
			out.write(bytes);
		} else if (v != null && isValue(v.getClass())) {
			out.writeByte('P');
			out.writeUTF(v.getClass().getSimpleName());
			out.writeUTF(v.toString());
		} else if (v instanceof Collection) {
			List<Object> elements = new ArrayList<Object>();
			for (Object element : (Collection<?>) v) {
				if (element == null || isValue(element.getClass()) || element instanceof Collection
						|| ids.containsKey(element)) {
					elements.add(element);
				}
			}
			out.writeByte('L');
			out.writeUTF(v.getClass().getName());
			out.writeInt(elements.size());
			for (Object element : elements) {
				writeValue(out, element);
			}
		} else if (v != null && ids.containsKey(v)) {
			out.writeByte('R');
			out.writeInt(ids.get(v));
		} else {
			// null, or an object that is not stored (never stored, or deleted)
			out.writeByte('N');
		}
	}

	/**
	 * Loads the whole file and links every reference when the container opens, whereas db4o
	 * activates objects lazily, by default five levels deep from what a query returns.
	 */
	private void read() {
		try {
			byte[] bytes = Files.readAllBytes(file.toPath());
			ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
			DataInputStream in = new DataInputStream(buffer);
			lastId = in.readInt();
			Map<Object, Map<Field, Object>> pending = new LinkedHashMap<Object, Map<Field, Object>>();
			while (buffer.available() > 0) {
				int start = bytes.length - buffer.available();
				int id = in.readInt();
				Class<?> clazz = Class.forName(in.readUTF(), true, getClass().getClassLoader());
				Object o = instantiate(clazz);
				Map<Field, Object> values = new HashMap<Field, Object>();
				for (int n = in.readInt(); n > 0; n--) {
					String name = in.readUTF();
					Object value = readValue(in);
					for (Field f : fields(clazz)) {
						if (f.getName().equals(name)) {
							values.put(f, value);
						}
					}
				}
				objects.put(id, o);
				ids.put(o, id);
				pending.put(o, values);
				slots.put(id, new Slot(start, bytes.length - buffer.available() - start));
			}
			for (Map.Entry<Object, Map<Field, Object>> entry : pending.entrySet()) {
				for (Map.Entry<Field, Object> value : entry.getValue().entrySet()) {
					value.getKey().set(entry.getKey(), resolve(value.getValue()));
				}
			}
		} catch (IOException | ReflectiveOperationException e) {
			throw new Db4oIOException(e);
		}
	}

	/** Ids stand as int[1] and collections as RawList until every object exists. */
	private Object readValue(DataInputStream in) throws IOException {
		switch (in.readByte()) {
		case 'S':
			byte[] bytes = new byte[in.readInt()];
			in.readFully(bytes);
			return new String(bytes, StandardCharsets.UTF_8);
		case 'P':
			return parse(in.readUTF(), in.readUTF());
		case 'L':
			RawList list = new RawList(in.readUTF());
			for (int n = in.readInt(); n > 0; n--) {
				list.add(readValue(in));
			}
			return list;
		case 'R':
			return new int[] { in.readInt() };
		default:
			return null;
		}
	}

	private static Object parse(String type, String text) {
		switch (type) {
		case "Integer":
			return Integer.valueOf(text);
		case "Long":
			return Long.valueOf(text);
		case "Boolean":
			return Boolean.valueOf(text);
		case "Double":
			return Double.valueOf(text);
		case "Float":
			return Float.valueOf(text);
		case "Short":
			return Short.valueOf(text);
		case "Byte":
			return Byte.valueOf(text);
		default:
			return text.charAt(0);
		}
	}

	@SuppressWarnings("unchecked")
	private Object resolve(Object raw) {
		if (raw instanceof int[]) {
			return objects.get(((int[]) raw)[0]);
		}
		if (raw instanceof RawList) {
			Collection<Object> collection;
			try {
				collection = (Collection<Object>) instantiate(Class.forName(((RawList) raw).className, true, getClass().getClassLoader()));
			} catch (ReflectiveOperationException | ClassCastException e) {
				collection = new ArrayList<Object>();
			}
			for (Object element : (RawList) raw) {
				collection.add(resolve(element));
			}
			return collection;
		}
		return raw;
	}

	private static Object instantiate(Class<?> clazz) throws ReflectiveOperationException {
		java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
		constructor.setAccessible(true);
		return constructor.newInstance();
	}

	@Override
	public synchronized boolean close() {
		if (!closed) {
			commit();
			closed = true;
		}
		return true;
	}

	@Override
	public synchronized boolean isClosed() {
		return closed;
	}

	@Override
	public ExtObjectContainer ext() {
		return this;
	}

	public synchronized Object objectForId(int id) {
		return objects.get(id);
	}

	/** 0 for an object that is not stored. */
	public synchronized int idOf(Object o) {
		Integer id = o == null ? null : ids.get(o);
		return id == null ? 0 : id;
	}

	public synchronized ClassMetadata classMetadataForId(int id) {
		Object o = objects.get(id);
		return o == null ? null : new ClassMetadata(this, o.getClass());
	}

	synchronized Slot committedSlot(int id) {
		return slots.get(id);
	}

	/**
	 * db4o throws DatabaseClosedException on a closed container, while this stub throws
	 * Db4oIOException.
	 */
	private void checkOpen() {
		if (closed) {
			throw new Db4oIOException("database closed: " + file);
		}
	}

	private List<Object> extent(Class<?> clazz) {
		List<Object> result = new ArrayList<Object>();
		for (Object o : objects.values()) {
			if (clazz.isInstance(o)) {
				result.add(o);
			}
		}
		return result;
	}

	static boolean isValue(Class<?> c) {
		return c.isPrimitive() || c == String.class || c == Boolean.class || c == Character.class
				|| (Number.class.isAssignableFrom(c) && c.getName().startsWith("java.lang."));
	}

	/** The instance fields of the class and its superclasses, static and transient ones left out. */
	synchronized List<Field> fields(Class<?> clazz) {
		List<Field> fields = fieldCache.get(clazz);
		if (fields == null) {
			fields = new ArrayList<Field>();
			for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					int modifiers = f.getModifiers();
					if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !f.isSynthetic()) {
						f.setAccessible(true);
						fields.add(f);
					}
				}
			}
			fieldCache.put(clazz, fields);
		}
		return fields;
	}

	static Object fieldValue(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Set<Object> identitySet() {
		return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	}

	private static class RawList extends ArrayList<Object> {
		final String className;

		RawList(String className) {
			this.className = className;
		}
	}

	private static class Result<T> extends ArrayList<T> implements ObjectSet<T> {
		private int cursor;

		Result(List<T> items) {
			super(items);
		}

		@Override
		public boolean hasNext() {
			return cursor < size();
		}

		@Override
		public T next() {
			return get(cursor++);
		}
	}

	/** The root query holds the class and the field constraints; descend gives a child for one field. */
	private class SodaQuery implements Query {
		private final SodaQuery root;
		private final String field;
		private Class<?> extent = Object.class;
		private final List<Object[]> constraints = new ArrayList<Object[]>();

		SodaQuery(SodaQuery root, String field) {
			this.root = root == null ? this : root;
			this.field = field;
		}

		/**
		 * On the root, an object that is not a Class only sets the extent to its class, whereas
		 * db4o also treats it as an example and matches its field values.
		 */
		@Override
		public Query constrain(Object constraint) {
			if (field == null) {
				extent = constraint instanceof Class ? (Class<?>) constraint : constraint.getClass();
			} else {
				root.constraints.add(new Object[] { field, constraint });
			}
			return this;
		}

		/**
		 * Each descended name is matched against the candidate's own fields, so descending into a
		 * and then into b checks a field b of the candidate, where db4o would follow the path from
		 * a to b.
		 */
		@Override
		public Query descend(String fieldName) {
			return new SodaQuery(root, fieldName);
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> ObjectSet<T> execute() {
			synchronized (LocalObjectContainer.this) {
				checkOpen();
				List<Object> result = new ArrayList<Object>();
				for (Object o : extent(root.extent)) {
					if (matches(o)) {
						result.add(o);
					}
				}
				return new Result<T>((List<T>) result);
			}
		}

		private boolean matches(Object o) {
			for (Object[] constraint : root.constraints) {
				boolean found = false;
				for (Field f : fields(o.getClass())) {
					found |= f.getName().equals(constraint[0]) && Objects.equals(constraint[1], fieldValue(f, o));
				}
				if (!found) {
					return false;
				}
			}
			return true;
		}
	}
}
