/*
 * Holds every user-visible text as a public static String that screens read directly, and sets all
 * of them in one pass of setLanguage. That method picks the Russian text when its argument is 1
 * and the English text otherwise. The static initializer registers the class with MultiME and then
 * calls setLanguage(0), so every field already holds English text before other code can read it.
 * To switch language, call setLanguage again. staticClinitSuperClone repeats the initializer's two
 * steps, so calling it also resets every text to English.
 */
package unnamed;

import multime.MultiME;

/**
 * The texts of MiniCommander in two languages; setLanguage(0) is English, setLanguage(1) Russian
 * (the language group of Settings).
 */
public final class Strings {
  /**
   * Titles and button texts that many screens share. ok is the same in both languages, so it is
   * the only one here that setLanguage does not change.
   */
  public static String settingsTitle;
  public static String backLabel;
  public static String ok;
  public static String cancel;
  public static String errorTitle;
  public static String exitLabel;
  public static String menuLabel;
  public static String waitLabel;
  // Settings form
  public static String languageLabel;
  public static String languageEnglish;
  public static String languageRussian;
  public static String optionsLabel;
  public static String optionItem1;
  public static String optionItem2;
  public static String optionItem3;
  public static String optionItem4;
  public static String optionItem5;
  public static String optionItem6;
  public static String colorLabel;
  public static String colorItem1;
  public static String colorItem2;
  public static String colorItem3;
  public static String colorItem4;
  public static String colorItem5;
  public static String colorItem6;
  public static String fontLabel;
  public static String fontItem1;
  public static String fontItem2;
  public static String fontItem3;
  public static String rotationLabel;
  /**
   * Only the "Normal" choice is translated. rotation90 and rotation270 are degree strings that
   * stay the same whatever language is set.
   */
  public static String rotationNone;
  public static String rotation90;
  public static String rotation270;
  public static String viewLabel;
  public static String viewItem1;
  public static String viewItem2;
  /**
   * The two key repeat labels give their unit, milliseconds, inside the text. viewerLimitLabel and
   * editorLimitLabel carry no unit; unitHint holds the kilobyte text on its own.
   */
  public static String initialDelayLabel;
  public static String repeatDelayLabel;
  public static String thirdSizeLabel;
  public static String viewerLimitLabel;
  public static String editorLimitLabel;
  public static String unitHint;
  public static String picturesLabel;
  public static String animateGifItem;
  public static String exifThumbnailItem;
  public static String paletteLabel;
  /**
   * The four palette choices are plain digits 1 to 4 and do not depend on the language.
   */
  public static String paletteItem1;
  public static String paletteItem2;
  public static String paletteItem3;
  public static String paletteItem4;
  public static String unzipItem;
  public static String noPathMessage;
  /**
   * Starts with a space so it can follow a name directly: "a.txt" + notFoundSuffix gives "a.txt
   * not found" in English.
   */
  public static String notFoundSuffix;
  // Main menu
  public static String menuFiles;
  public static String menuView;
  public static String menuEdit;
  public static String menuNewFolder;
  public static String menuRename;
  public static String menuDelete;
  public static String menuInfo;
  /**
   * Holds the fixed text "(0)" in both languages. setLanguage never puts a real count into it.
   */
  public static String menuMark;
  public static String menuMarked;
  public static String menuZip;
  public static String menuColors;
  public static String menuExport;
  public static String menuImport;
  // File operations
  public static String deleteTitle;
  public static String inputTitle;
  public static String nameLabel;
  public static String emptyNameMessage;
  public static String emptyPathMessage;
  public static String renameTitle;
  /**
   * The question itself tells the user how to answer: the fire key means yes and any other key
   * means no. Any code that reads the reply must follow the same rule.
   */
  public static String deleteQuestion;
  public static String doneMessage;
  public static String cancelledMessage;
  /**
   * These labels end in ": " so a value can be appended straight after them. For example,
   * sizeLabel + 1024 gives "Size: 1024" in English. yes and no are the lower-case answers that go
   * with such labels.
   */
  public static String sizeLabel;
  public static String dateLabel;
  public static String readableLabel;
  public static String writableLabel;
  public static String hiddenLabel;
  public static String totalLabel;
  public static String usedLabel;
  public static String freeLabel;
  public static String yes;
  public static String no;
  // Text viewer and editor
  public static String fileLabel;
  public static String fileTooLarge;
  public static String textTooLarge;
  public static String savePromptTitle;
  /**
   * The hint maps the left soft key to saving, the right soft key to not saving and the 0 key to
   * cancelling. This must match the keys the save prompt really handles.
   */
  public static String savePromptText;
  public static String savePromptHint;
  /**
   * The three encoding names are the same in both languages, because they are standard names and
   * not translated words.
   */
  public static String encodingUtf8;
  public static String encodingUcs2;
  public static String encodingAscii;
  public static String emptyFileName;
  public static String notFound;
  public static String saveAs;
  public static String helpTitle;
  /**
   * Every line, the last one included, ends in \n. A second text written the same way, such as
   * helpEditText, can therefore be joined on without adding a separator.
   */
  public static String helpText;
  public static String helpEditText;
  public static String findTitle;
  public static String findLabel;
  public static String matchCase;
  public static String saveLabel;
  public static String editPageLabel;
  public static String editAllLabel;
  public static String findNextLabel;
  public static String closeLabel;
  // ZIP
  public static String transferTitle;
  public static String limitLabel;
  public static String optionOverwrite;
  public static String optionSkip;
  // Picture viewer
  public static String LOAD_ERROR;
  public static String LOAD_FAILED;
  /**
   * In both languages this holds the same text as closeLabel.
   */
  public static String itemProceed;
  public static String itemInfo;
  /**
   * Key help for the picture viewer, one key per line, ending in \n like helpText. If the viewer's
   * key handling changes, both language versions must be updated together.
   */
  public static String infoText;
  public static String notZipMessage;
  public static String crcMessage;
  // Media player seek form
  public static String seekLabel;
  public static String hoursLabel;
  public static String minutesLabel;
  public static String secondsLabel;
  public static String durationLabel;
  // Media player menu
  public static String playerHelp;

  static {
    MultiME.classLoaded("i5s");
    setLanguage(0);
  }

  /**
   * Only 1 selects Russian; 0 and any other value, such as 2 or -1, give English. Every field is
   * reassigned on each call. A String that a caller read earlier keeps the old language until the
   * field is read again, and nothing in this method redraws any screen.
   */
  public static void setLanguage(int language) {
    boolean ru = language == 1;
    // Each line picks between two literals with the same ru flag, so a new field needs both texts
    // added here. Otherwise it stays null before the first call, or keeps whatever it held before.
    settingsTitle = ru ? "Настройки" : "Settings";
    backLabel = ru ? "Назад" : "Back";
    ok = "OK";
    cancel = ru ? "Отмена" : "Cancel";
    errorTitle = ru ? "Ошибка" : "Error";
    exitLabel = ru ? "Выход" : "Exit";
    menuLabel = ru ? "Меню" : "Menu";
    waitLabel = ru ? "Подождите..." : "Please wait...";
    languageLabel = ru ? "Язык" : "Language";
    languageEnglish = "English";
    languageRussian = "Русский";
    optionsLabel = ru ? "Параметры" : "Options";
    optionItem1 = ru ? "Скрытые файлы" : "Show hidden files";
    optionItem2 = ru ? "Колонка размеров" : "Size column";
    optionItem3 = ru ? "Строка пути" : "Path bar";
    optionItem4 = ru ? "Папки сначала" : "Folders first";
    optionItem5 = ru ? "Обратный порядок" : "Reverse order";
    optionItem6 = ru ? "Подтверждать удаление" : "Confirm delete";
    colorLabel = ru ? "Цвета" : "Colours";
    colorItem1 = ru ? "Синие" : "Blue";
    colorItem2 = ru ? "Голубые" : "Cyan";
    colorItem3 = ru ? "Светлые" : "Light";
    colorItem4 = ru ? "Зелёные" : "Green";
    colorItem5 = ru ? "Серые" : "Grey";
    colorItem6 = ru ? "Свои" : "Own";
    fontLabel = ru ? "Шрифт" : "Font";
    fontItem1 = ru ? "Мелкий" : "Small";
    fontItem2 = ru ? "Средний" : "Medium";
    fontItem3 = ru ? "Крупный" : "Large";
    rotationLabel = ru ? "Поворот экрана" : "Screen rotation";
    rotationNone = ru ? "Нет" : "Normal";
    rotation90 = "90°";
    rotation270 = "270°";
    viewLabel = ru ? "Вид" : "View";
    viewItem1 = ru ? "Одна панель" : "One panel";
    viewItem2 = ru ? "Две панели" : "Two panels";
    initialDelayLabel = ru ? "Первый повтор клавиши, мс" : "First key repeat, ms";
    repeatDelayLabel = ru ? "Повтор клавиши, мс" : "Key repeat, ms";
    thirdSizeLabel = ru ? "Резерв" : "Reserved";
    viewerLimitLabel = ru ? "Размер для просмотра" : "Viewer limit";
    editorLimitLabel = ru ? "Размер для правки" : "Editor limit";
    unitHint = ru ? "КБ" : "KB";
    picturesLabel = ru ? "Картинки" : "Pictures";
    animateGifItem = ru ? "Анимировать GIF" : "Animate GIF";
    exifThumbnailItem = ru ? "Миниатюра EXIF" : "Use EXIF thumbnail";
    paletteLabel = ru ? "Палитра" : "Palette";
    paletteItem1 = "1";
    paletteItem2 = "2";
    paletteItem3 = "3";
    paletteItem4 = "4";
    unzipItem = ru ? "Распаковывать ZIP при открытии" : "Unpack ZIP on open";
    noPathMessage = ru ? "Сначала откройте папку" : "Open a folder first";
    notFoundSuffix = ru ? " не найден" : " not found";
    menuFiles = ru ? "Файл" : "File";
    menuView = ru ? "Просмотр" : "View";
    menuEdit = ru ? "Правка" : "Edit";
    menuNewFolder = ru ? "Новая папка" : "New folder";
    menuRename = ru ? "Переименовать" : "Rename";
    menuDelete = ru ? "Удалить" : "Delete";
    menuInfo = ru ? "Свойства" : "Info";
    menuMark = ru ? "Отметить (0)" : "Mark (0)";
    menuMarked = ru ? "Отмеченные" : "Marked files";
    menuZip = "ZIP";
    menuColors = ru ? "Цвета" : "Colours";
    menuExport = ru ? "Экспорт цветов" : "Export colours";
    menuImport = ru ? "Импорт цветов" : "Import colours";
    deleteTitle = ru ? "Удаление" : "Deleting";
    inputTitle = ru ? "Новая папка" : "New folder";
    nameLabel = ru ? "Имя" : "Name";
    emptyNameMessage = ru ? "Пустое имя" : "Empty name";
    emptyPathMessage = ru ? "Откройте диск" : "Open a drive first";
    renameTitle = ru ? "Переименовать" : "Rename";
    deleteQuestion = ru ? "Удалить? Огонь: да, другая клавиша: нет" : "Delete? Fire: yes, other key: no";
    doneMessage = ru ? "Готово" : "Done";
    cancelledMessage = ru ? "Отменено" : "Cancelled";
    sizeLabel = ru ? "Размер: " : "Size: ";
    dateLabel = ru ? "Дата: " : "Date: ";
    readableLabel = ru ? "Чтение: " : "Readable: ";
    writableLabel = ru ? "Запись: " : "Writable: ";
    hiddenLabel = ru ? "Скрытый: " : "Hidden: ";
    totalLabel = ru ? "Всего: " : "Total: ";
    usedLabel = ru ? "Занято: " : "Used: ";
    freeLabel = ru ? "Свободно: " : "Free: ";
    yes = ru ? "да" : "yes";
    no = ru ? "нет" : "no";
    fileLabel = ru ? "Файл: " : "File: ";
    fileTooLarge = ru ? "Файл слишком велик" : "File too large";
    textTooLarge = ru ? "Текст слишком велик" : "Text too large";
    savePromptTitle = ru ? "Сохранить?" : "Save?";
    savePromptText = ru ? "Текст изменён" : "The text was changed";
    savePromptHint = ru ? "Левая: да, правая: нет, 0: отмена" : "Left: yes, right: no, 0: cancel";
    encodingUtf8 = "UTF-8";
    encodingUcs2 = "UCS-2";
    encodingAscii = "ASCII";
    emptyFileName = ru ? "Пустое имя файла" : "Empty file name";
    notFound = ru ? "Не найдено" : "Not found";
    saveAs = ru ? "Сохранить как" : "Save as";
    helpTitle = ru ? "Помощь" : "Help";
    helpText = ru
        ? "Вверх/вниз: строка\nВлево/вправо: страница\n3: начало\n9: конец\n7: искать\n8: искать далее\nЛевая: закрыть\nПравая: меню\n"
        : "Up/down: line\nLeft/right: page\n3: top\n9: end\n7: find\n8: find next\nLeft soft key: close\nRight soft key: menu\n";
    helpEditText = ru ? "4: править страницу\n5: править всё\n" : "4: edit page\n5: edit all\n";
    findTitle = ru ? "Поиск" : "Find";
    findLabel = ru ? "Текст" : "Text";
    matchCase = ru ? "Учитывать регистр" : "Match case";
    saveLabel = ru ? "Сохранить" : "Save";
    editPageLabel = ru ? "Править страницу" : "Edit page";
    editAllLabel = ru ? "Править всё" : "Edit all";
    findNextLabel = ru ? "Искать далее" : "Find next";
    closeLabel = ru ? "Закрыть" : "Close";
    transferTitle = "ZIP";
    limitLabel = ru ? "Сжатие" : "Level";
    optionOverwrite = ru ? "Заменять" : "Overwrite";
    optionSkip = ru ? "Пропускать" : "Skip";
    LOAD_ERROR = ru ? "Ошибка показа" : "Display error";
    LOAD_FAILED = ru ? "Не удалось загрузить" : "Cannot load";
    itemProceed = ru ? "Закрыть" : "Close";
    itemInfo = ru ? "Инфо" : "Info";
    infoText = ru
        ? "Вверх/вниз: другая картинка\nВлево/вправо: поворот\n3: уменьшать вкл/выкл\n9: увеличивать вкл/выкл\n2, 4, 6, 8: сдвиг\n5: в центр\n1: имя и размер\n7: миниатюра EXIF\n0: отметить\nЛевая: назад\nПравая: меню\n"
        : "Up/down: other picture\nLeft/right: turn\n3: shrink to fit on/off\n9: enlarge to fit on/off\n2, 4, 6, 8: move\n5: centre\n1: name and size\n7: EXIF thumbnail\n0: mark\nLeft soft key: back\nRight soft key: menu\n";
    notZipMessage = ru ? "Не ZIP-файл" : "Not a ZIP file";
    crcMessage = ru ? "Ошибка CRC: " : "CRC error: ";
    seekLabel = ru ? "Перейти" : "Seek";
    hoursLabel = ru ? "Часы" : "Hours";
    minutesLabel = ru ? "Минуты" : "Minutes";
    secondsLabel = ru ? "Секунды" : "Seconds";
    durationLabel = ru ? "Длительность: " : "Duration: ";
    playerHelp = ru
        ? "5, центр: пауза\n6/4: +/-5 с\n2/8: +/-10 с\n#/*: громкость\nВверх/вниз: файл\nВлево/вправо: поворот\n3: пропорции\n1: сведения\n0: отметить\nЛевая: выход\nПравая: меню\n"
        : "5, fire: pause\n6/4: +/-5 s\n2/8: +/-10 s\n#/*: volume\nUp/down: file\nLeft/right: rotate\n3: aspect\n1: details\n0: mark\nLeft soft key: exit\nRight soft key: menu\n";
  }

  /**
   * Does the same two steps as the static initializer. Calling it at any point registers the class
   * again and resets every text to English, even if Russian was set.
   */
  public static void staticClinitSuperClone() {
    MultiME.classLoaded("i5s");
    setLanguage(0);
  }

  /**
   * An empty method; calling it changes none of the texts.
   */
  public static void staticSuperCleaningRoutine() {
  }
}
