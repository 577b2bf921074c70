package kz.norvelor.services.almatygas;

import java.text.ParseException;
import java.util.Date;

import kz.norvelor.core.utils.DateUtil;
import kz.norvelor.core.utils.StringUtil;
import kz.norvelor.entities.Task;
import kz.norvelor.services.ITaskHelper;

public class TaskHelperAlmatyGas implements ITaskHelper {
    /**
     * Reads indices 2 to 27, so subs needs at least 28 entries. The layout differs from TarazGas:
     * there is no Присоединение field, service is at 24, the comment is at 26 and the next step is
     * at 27.
     */
    @Override
    public Task extractTask(String[] subs) throws ParseException {
        // Чтение задания
        // 0 - ид
        // 1 - имя файла (не нужно)
        // 2 - УИД объекта
        // 3 - Адрес
        // 4 - Последняя поверка
        // 5 - Следующая поверка
        // 6 - Место установки
        // 7 - Маршрут
        // 8 - Не нужно
        // 9 - Тип индикации
        //10 - Тип прибора
        //11 - Модель ПУ
        //12 - Зав. номер прибора
        //13 - Ст.гр
        //14 - Порог стартового тока
        //15 - Номер госреестра
        //16 - Тип объекта
        //17 - Фланец
        //18 - Макс расход
        //19 - Тип показаний
        //20 - Изменено
        //21 - Удалено
        //22 - Непроверенных показаний
        //23 - Статус
        //24 - Услуга
        //25 - Тип места
        //26 - Коментарий
        //27 - Следующий шаг
        int objectId = StringUtil.isNullOrWhiteSpace(subs[2]) ? -1 : Integer.parseInt(subs[2]); // УИД объекта (House id)
        String adrtexto = StringUtil.isNullOrWhiteSpace(subs[3]) ? "" : subs[3]; //Адрес
        // A blank last-check date becomes the current time, never null. Only a non-blank value can
        // throw ParseException.
        Date lastpoverka = StringUtil.isNullOrWhiteSpace(subs[4]) ? DateUtil.now() : DateUtil.parse(subs[4], DateUtil.FORMAT_DATE_SHORT_2_CAPTION); //Последняя поверка
        String nextpoverka = StringUtil.isNullOrWhiteSpace(subs[5]) ? "" : subs[5]; //Следующая поверка
        String location = StringUtil.isNullOrWhiteSpace(subs[6]) ? "" : subs[6]; //Место установки
        String route = StringUtil.isNullOrWhiteSpace(subs[7]) ? "" : subs[7]; //Маршрут
        // A blank value gives null rather than 0, so an absent value stays distinct from zero.
        Integer doorstatus = StringUtil.isNullOrWhiteSpace(subs[8]) ? null : Integer.parseInt(subs[8]); //Статус двери
        int typeid = StringUtil.isNullOrWhiteSpace(subs[9]) ? 0 : Integer.parseInt(subs[9]); //Тип индикации
        String deviceName = subs[10]; // Тип прибора
        String pumodel = subs[11]; //Модель ПУ
        double zavnomer = StringUtil.isNullOrWhiteSpace(subs[12]) ? 0 : Double.parseDouble(subs[12]); //Зав. номер прибора
        int tripresponse = StringUtil.isNullOrWhiteSpace(subs[13]) ? 0 : Integer.parseInt(subs[13]); //Ст.гр
        double tripsize = StringUtil.isNullOrWhiteSpace(subs[14]) ? 0 : Double.parseDouble(subs[14]); //Порог стартового тока
        String state_reestr_number = subs[15]; //Номер госреестра
        String typeobj = subs[16]; //Тип объект
        int izmen_date = StringUtil.isNullOrWhiteSpace(subs[17]) ? 0 : Integer.parseInt(subs[17]); //Фланец
        Double max_flow = StringUtil.isNullOrWhiteSpace(subs[18]) ? null : Double.parseDouble(subs[18]); //Макс расход
        Integer  show_type = StringUtil.isNullOrWhiteSpace(subs[19]) ? null : Integer.parseInt(subs[19]); //Тип показаний
        int change = StringUtil.isNullOrWhiteSpace(subs[20]) ? 0 : Integer.parseInt(subs[20]); //Изменено
        int removed = StringUtil.isNullOrWhiteSpace(subs[21]) ? 0 : Integer.parseInt(subs[21]); //Удалено
        int not_check = StringUtil.isNullOrWhiteSpace(subs[22]) ? 0 : Integer.parseInt(subs[22]); //Непроверенных показаний
        String ObjectStatus = subs[23]; //Статус
        int andService = StringUtil.isNullOrWhiteSpace(subs[24]) ? 0 : Integer.parseInt(subs[24]); //Услуга
        // Short.valueOf throws NumberFormatException for values outside -32768..32767.
        short placeTypeId = StringUtil.isNullOrWhiteSpace(subs[25]) ? (short)0 : Short.valueOf(subs[25]);
        int nextstepact = StringUtil.isNullOrWhiteSpace(subs[27]) ? 0 : Integer.parseInt(subs[27]);
        // The comment is taken as read, without a blank check, so it may be whitespace.
        String prevcomment =  subs[26];

        // This 27-argument form has no izmen_komment and no second typeid. prevcomment comes
        // before nextstepact, and the last argument is always empty.
        return new Task(
                objectId,
                adrtexto,
                lastpoverka,
                nextpoverka,
                location,
                route,
                doorstatus,
                typeid,
                deviceName,
                pumodel,
                zavnomer,
                tripresponse,
                tripsize,
                state_reestr_number,
                typeobj,
                izmen_date,
                max_flow,
                show_type,
                change,
                removed,
                not_check,
                ObjectStatus,
                andService,
                placeTypeId,
                prevcomment,
                nextstepact,
                ""
        );
    }

}
