package com.obrebex.e.project;

import com.obrebex.Application;
import com.obrebex.archive.ProjectLoader;
import com.obrebex.archive.ProjectSaver;
import com.obrebex.engine.AppContext;
import com.obrebex.swing.MainFrame;
import com.obrebex.tools.FileUtils;
import com.obrebex.ui.browser.LibraryFrame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.prefs.Preferences;
import java.util.zip.ZipOutputStream;

import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * The project library: the projects folder with its projects, their sequences
 * (variants) and tracks (saved versions), and the editor windows opened on
 * them. It is the table model of the library window's project list.
 */
public class ProjectManager extends AbstractTableModel {

	public static boolean debugEnabled;

	private static final String PATH_KEY = "projectsPath";

	private static ProjectManager instance;

	private File directory;
	private final Vector projects = new Vector();
	private final DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode();
	/** The track each open editor window (by its context) shows. */
	private final Hashtable openTracks = new Hashtable();

	public static synchronized ProjectManager getInstance() {
		if (instance == null) {
			instance = new ProjectManager();
		}
		return instance;
	}

	private ProjectManager() {
		directory = new File(prefs().get(PATH_KEY, new File(getDefaultDirectory(), "projects").getAbsolutePath()));
		reload();
	}

	private static Preferences prefs() {
		return Preferences.userRoot().node(Application.getPrefsPath());
	}

	// ===== the projects folder ==============================================

	public File getDefaultDirectory() {
		return new File(System.getProperty("user.home"));
	}

	public String getProjectsPath() {
		return directory.getAbsolutePath();
	}

	public void setProjectsPath(File path) throws IOException {
		if (!path.isDirectory() && !path.mkdirs()) {
			throw new IOException(path.getAbsolutePath());
		}
		directory = path;
		prefs().put(PATH_KEY, path.getAbsolutePath());
		reload();
	}

	/** Reads every project of the projects folder again. */
	public void reload() {
		projects.clear();
		directory.mkdirs();
		File[] dirs = directory.listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			if (dirs[i].isDirectory()) {
				Project p = new Project();
				p.directory = dirs[i];
				try {
					p.load();
					projects.add(p);
				} catch (Exception e) {
					System.err.println(dirs[i] + ": " + e);
				}
			}
		}
		Collections.sort(projects);
		rootNode.removeAllChildren();
		fireTableDataChanged();
	}

	public Vector getProjects() {
		return projects;
	}

	/**
	 * Deletes the versions older than the given number of months, keeping the
	 * given number of newest versions of each sequence and the auto-load one;
	 * of one project, or of all when it is null.
	 */
	public void cleanUp(int months, int keep, Project only) {
		Calendar limit = Calendar.getInstance();
		limit.add(Calendar.MONTH, -months);
		for (int i = 0; i < projects.size(); i++) {
			Project p = (Project) projects.elementAt(i);
			for (int j = 0; (only == null || only == p) && j < p.sequences.size(); j++) {
				Sequence s = (Sequence) p.sequences.elementAt(j);
				Collections.sort(s.tracks);
				for (int k = s.tracks.size() - 1; k >= keep; k--) {
					Track t = (Track) s.tracks.elementAt(k);
					if (!t.selected && t.lastModified < limit.getTimeInMillis()) {
						deleteTrack(t, true);
					}
				}
			}
		}
	}

	public long getTotalSize() {
		long size = 0;
		for (int i = 0; i < projects.size(); i++) {
			size += ((Project) projects.elementAt(i)).getSize();
		}
		return size;
	}

	/** Copies the whole library into the given folder. */
	public boolean saveTo(File target) {
		try {
			FileUtils.copyDirectory(directory, target);
			return true;
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return false;
		}
	}

	// ===== the table of projects and the tree of the selected one ===========

	public int getRowCount() {
		return projects.size();
	}

	public int getColumnCount() {
		return 5;
	}

	public String getColumnName(int column) {
		return "";
	}

	public Object getValueAt(int row, int column) {
		Project p = getProject(row);
		switch (column) {
		case 0:
			return p.name;
		case 1:
			return p.comment;
		case 2:
			return DateFormat.getDateInstance().format(new Date(p.getStartTime()));
		case 3:
			return Integer.toString(p.status);
		default:
			return FileUtils.formatSize(p.getSize());
		}
	}

	public Project getProject(int index) {
		return (Project) projects.elementAt(index);
	}

	public int indexOf(Project p) {
		return projects.indexOf(p);
	}

	public TreeNode getRootNode() {
		return rootNode;
	}

	/** Fills the tree with the sequences and tracks of the project. */
	public void selectProject(Project p) {
		rootNode.removeAllChildren();
		for (int i = 0; i < p.sequences.size(); i++) {
			Sequence s = (Sequence) p.sequences.elementAt(i);
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(s);
			for (int j = 0; j < s.tracks.size(); j++) {
				node.add(new DefaultMutableTreeNode(s.tracks.elementAt(j), false));
			}
			rootNode.add(node);
		}
	}

	/** True while an editor window is open: the library then only hides. */
	public boolean isStandalone() {
		return !openTracks.isEmpty();
	}

	// ===== changes to the library ===========================================

	public void rename(Project p, String name) {
		p.name = name;
		saveHeader(p);
		changed();
	}

	public void rename(Sequence s, String name) {
		s.name = name;
		saveSequences(s.project);
		changed();
	}

	public void rename(Track t, String name) {
		t.setName(name);
		saveTracks(t.sequence);
		changed();
	}

	public void removeProject(Project p) {
		try {
			FileUtils.deleteDirectory(p.directory);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		projects.remove(p);
		rootNode.removeAllChildren();
		fireTableDataChanged();
	}

	public void removeSequence(Sequence s) {
		try {
			FileUtils.deleteDirectory(s.directory);
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
		s.project.sequences.remove(s);
		saveSequences(s.project);
		changed();
	}

	public void deleteTrack(Track t, boolean deleteFile) {
		if (deleteFile) {
			t.getFile().delete();
		}
		t.sequence.tracks.remove(t);
		saveTracks(t.sequence);
		changed();
	}

	/** Marks the track as the one of its sequence that is opened first. */
	public void setAutoLoad(Track t, boolean on) {
		for (int i = 0; i < t.sequence.tracks.size(); i++) {
			((Track) t.sequence.tracks.elementAt(i)).selected = false;
		}
		t.selected = on;
		saveTracks(t.sequence);
		changed();
	}

	/** Shows a change in the library window, which then selects its project again. */
	private void changed() {
		fireTableDataChanged();
		LibraryFrame.refreshWindow();
	}

	private static void saveHeader(Project p) {
		try {
			p.save();
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}

	private static void saveSequences(Project p) {
		try {
			p.saveAll();
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}

	private static void saveTracks(Sequence s) {
		try {
			s.save();
			s.saveAll();
		} catch (IOException e) {
			e.printStackTrace(System.err);
		}
	}

	private Project newProject(String name, String comment) {
		Project p = new Project();
		int n = 0;
		while (new File(directory, Integer.toString(n)).exists()) {
			n++;
		}
		p.fileName = Integer.toString(n);
		p.directory = new File(directory, p.fileName);
		p.directory.mkdirs();
		p.name = name;
		p.comment = comment;
		p.author = System.getProperty("user.name");
		projects.insertElementAt(p, 0);
		fireTableDataChanged();
		return p;
	}

	private static Sequence newSequence(Project p, String name) {
		Sequence s = new Sequence();
		s.project = p;
		s.name = name;
		for (int i = 0; i < p.sequences.size(); i++) {
			s.index = Math.max(s.index, ((Sequence) p.sequences.elementAt(i)).index + 1);
		}
		s.directory = new File(p.directory, Integer.toString(s.index));
		s.directory.mkdirs();
		p.sequences.add(s);
		saveSequences(p);
		return s;
	}

	private static Track newTrack(Sequence s, String name) {
		int index = 0;
		for (int i = 0; i < s.tracks.size(); i++) {
			index = Math.max(index, ((Track) s.tracks.elementAt(i)).index + 1);
		}
		Track t = new Track(s, name, index, Application.versionID, s.tracks.isEmpty());
		s.tracks.insertElementAt(t, 0);
		s.project.trackCount++;
		return t;
	}

	// ===== editor windows ===================================================

	/** Makes a new project from the new-project wizard's context and opens it. */
	public void createProject(String name, String description, AppContext ctx) {
		Project p = newProject(name, description);
		saveHeader(p);
		Sequence s = newSequence(p, name);
		Track t = newTrack(s, name);
		ctx.eventBus = p;
		ctx.eventHandler = s;
		if (showEditor(ctx, t, false)) {
			save(ctx, 2);
		}
	}

	/** Opens a saved version in a new editor window. */
	public boolean openTrack(Track t) {
		AppContext ctx = new AppContext();
		ctx.eventBus = t.sequence.project;
		ctx.eventHandler = t.sequence;
		return showEditor(ctx, t, true);
	}

	private boolean showEditor(AppContext ctx, Track t, boolean load) {
		MainFrame frame = new MainFrame(ctx, load);
		try {
			if (load) {
				frame.show();
				ProjectLoader.load(t, ctx);
			}
			openTracks.put(ctx, t);
			frame.open();
			return true;
		} catch (Exception e) {
			e.printStackTrace(System.err);
			openTracks.remove(ctx);
			frame.dispose();
			return false;
		}
	}

	public boolean save(AppContext ctx, int mode) {
		Track t = (Track) openTracks.get(ctx);
		boolean ok = ProjectSaver.save(t.getFile(), ctx);
		t.lastModified = System.currentTimeMillis();
		t.version = Application.versionID;
		saveTracks(t.sequence);
		saveHeader(t.sequence.project);
		changed();
		return ok;
	}

	/** Saves the project before a step that needs it saved; false stops that step. */
	public boolean confirmSave(AppContext ctx, int mode) {
		return save(ctx, mode);
	}

	/** Saves the project as a new version of its sequence. */
	public boolean saveAs(AppContext ctx, int mode, String name, boolean switchTo) {
		Track old = (Track) openTracks.get(ctx);
		openTracks.put(ctx, newTrack(ctx.eventHandler, name));
		boolean ok = save(ctx, mode);
		if (!switchTo) {
			openTracks.put(ctx, old);
		}
		return ok;
	}

	/** Saves the project as a new sequence (variant) and goes on editing that. */
	public void create(String name, AppContext ctx) {
		ctx.eventHandler = newSequence(ctx.eventBus, name);
		openTracks.put(ctx, newTrack(ctx.eventHandler, name));
		save(ctx, 2);
		ctx.getHost().updateTitle();
	}

	public void close(AppContext ctx) {
		openTracks.remove(ctx);
		ctx.getHost().shutdown();
		ctx.getHost().dispose();
		if (openTracks.isEmpty()) {
			LibraryFrame.showWindow();
		} else {
			LibraryFrame.refreshWindow();
		}
	}

	public void shutdown() {
		Object[] contexts = openTracks.keySet().toArray();
		for (int i = 0; i < contexts.length; i++) {
			((AppContext) contexts[i]).getHost().shutdown();
		}
	}

	// ===== import and export ================================================

	/** Opens a project file given on the command line, as a new project; the library when it can't be opened. */
	public void open(File file) throws IOException {
		String name = file.getName();
		Project p = newProject(name, "");
		saveHeader(p);
		Track t = newTrack(newSequence(p, name), name);
		FileUtils.copyFile(file, t.getFile());
		saveTracks(t.sequence);
		if (!openTrack(t)) {
			LibraryFrame.showWindow();
		}
	}

	/** Imports an exported project into the library. */
	public Project importFile(File file) throws IOException {
		Project p = newProject(file.getName(), "");
		FileUtils.unzip(file, p.directory);
		p.load();
		changed();
		return p;
	}

	/** Imports an exported project and opens its latest version. */
	public boolean openProject(File file) throws IOException {
		Project p = importFile(file);
		if (p.sequences.isEmpty() || ((Sequence) p.sequences.elementAt(0)).tracks.isEmpty()) {
			return false;
		}
		return openTrack((Track) ((Sequence) p.sequences.elementAt(0)).tracks.elementAt(0));
	}

	public boolean exportProject(Project p, File file) {
		return zip(p.directory, file);
	}

	public boolean exportTrack(Track t, File file) {
		try {
			FileUtils.copyFile(t.getFile(), file);
			return true;
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return false;
		}
	}

	/** Writes the whole library into one file. */
	public boolean exportBackup(File file) {
		return zip(directory, file);
	}

	/** Replaces the library with the one of a backup file. */
	public void importDirectory(File file) throws IOException {
		File check = File.createTempFile("library", null);
		check.delete();
		check.mkdirs();
		try {
			FileUtils.unzip(file, check);
		} finally {
			FileUtils.deleteDirectory(check);
		}
		File[] dirs = directory.listFiles();
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			FileUtils.deleteDirectory(dirs[i]);
		}
		FileUtils.unzip(file, directory);
		reload();
	}

	private static boolean zip(File dir, File file) {
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
			try {
				FileUtils.zipDirectory(dir, out);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace(System.err);
			return false;
		}
	}
}
