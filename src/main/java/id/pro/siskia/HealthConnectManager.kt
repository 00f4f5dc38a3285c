package id.pro.siskia

import android.content.Context
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.DistanceRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.request.ReadRecordsRequest
import androidx.health.connect.client.time.TimeRangeFilter
import java.time.Instant
import java.time.ZoneId
import java.time.ZonedDateTime

class HealthConnectManager(private val context: Context) {

    // Inisialisasi Health Connect Client
    private val healthClient: HealthConnectClient by lazy {
        // Lazy, so constructing this manager never touches Health Connect. getOrCreate throws when
        // the provider is unavailable, and that surfaces on the first read call instead.
        HealthConnectClient.getOrCreate(context)
    }

    // Health Connect answers one page per call, so every page is read until no pageToken is left.
    private suspend fun <T : Record> readAllPages(request: ReadRecordsRequest<T>): List<T> {
        val records = mutableListOf<T>()
        var pageToken: String? = null
        do {
            val response = healthClient.readRecords(ReadRecordsRequest(request.recordType, request.timeRangeFilter, pageToken = pageToken))
            records += response.records
            pageToken = response.pageToken
        } while (pageToken != null)
        return records
    }


    // ================== TEKANAN DARAH ==================

    /**
     * Baca SEMUA catatan Tekanan Darah, diurutkan dari yang terbaru.
     */
    suspend fun readAllBloodPressure(): List<BloodPressureRecord> {
        // Starting at the epoch means no lower bound in practice: every record of this type is
        // requested.
        val timeRangeFilter = TimeRangeFilter.after(Instant.EPOCH)
        val request = ReadRecordsRequest(BloodPressureRecord::class, timeRangeFilter)
        // Health Connect does not order the list as needed here. Sorting by the record's instant
        // puts the newest first.
        return readAllPages(request).sortedByDescending { it.time }
    }


    // ================== DETAK JANTUNG ==================

    /**
     * Baca SEMUA catatan detak jantung, diurutkan dari yang terbaru.
     */
    suspend fun readAllHeartRate(): List<HeartRateRecord> {
        val timeRangeFilter = TimeRangeFilter.after(Instant.EPOCH)
        val request = ReadRecordsRequest(HeartRateRecord::class, timeRangeFilter)
        // Heart rate records span an interval with many samples. They are ordered by when the
        // interval began.
        return readAllPages(request).sortedByDescending { it.startTime }
    }

    /**
     * Baca catatan detak jantung hanya untuk HARI INI, diurutkan dari yang terbaru.
     */
    suspend fun readHeartRateForToday(): List<HeartRateRecord> {
        // Dapatkan waktu mulai hari ini (00:00:00) sesuai zona waktu perangkat
        val startOfDay = ZonedDateTime.now(ZoneId.systemDefault())
            .toLocalDate()
            .atStartOfDay(ZoneId.systemDefault())
            .toInstant()

        // Buat filter untuk mengambil data dari waktu mulai hari ini hingga sekarang
        val timeRangeFilter = TimeRangeFilter.after(startOfDay)

        // Buat permintaan baca dengan tipe data dan filter waktu
        val request = ReadRecordsRequest(
            recordType = HeartRateRecord::class,
            timeRangeFilter = timeRangeFilter
        )
        // Eksekusi permintaan dan urutkan hasilnya
        return readAllPages(request).sortedByDescending { it.startTime }
    }


    // ================== BERAT BADAN ==================

    /**
     * Baca SEMUA catatan berat badan, diurutkan dari yang terbaru.
     */
    suspend fun readAllWeight(): List<WeightRecord> {
        val timeRangeFilter = TimeRangeFilter.after(Instant.EPOCH)
        val request = ReadRecordsRequest(WeightRecord::class, timeRangeFilter)
        return readAllPages(request).sortedByDescending { it.time }
    }

    /**
     * Baca catatan berat badan hanya untuk HARI INI, diurutkan dari yang terbaru.
     */
    suspend fun readWeightForToday(): List<WeightRecord> {
        // Local midnight of today in the device zone, as an Instant. At 09:30 in a UTC+7 zone this
        // is 17:00 UTC on the previous calendar day. atStartOfDay also handles zones where
        // midnight is skipped.
        val startOfDay = ZonedDateTime.now(ZoneId.systemDefault())
            .toLocalDate()
            .atStartOfDay(ZoneId.systemDefault())
            .toInstant()

        // after() is open-ended, so today's query also returns any record stamped later than now.
        val timeRangeFilter = TimeRangeFilter.after(startOfDay)

        val request = ReadRecordsRequest(
            recordType = WeightRecord::class,
            timeRangeFilter = timeRangeFilter
        )
        return readAllPages(request).sortedByDescending { it.time }
    }


    // ================== LEMAK TUBUH ==================

    /**
     * Baca SEMUA catatan persentase lemak tubuh, diurutkan dari yang terbaru.
     */
    suspend fun readAllBodyFat(): List<BodyFatRecord> {
        val timeRangeFilter = TimeRangeFilter.after(Instant.EPOCH)
        val request = ReadRecordsRequest(BodyFatRecord::class, timeRangeFilter)
        return readAllPages(request).sortedByDescending { it.time }
    }

    /**
     * Baca catatan persentase lemak tubuh hanya untuk HARI INI, diurutkan dari yang terbaru.
     */
    suspend fun readBodyFatForToday(): List<BodyFatRecord> {
        val startOfDay = ZonedDateTime.now(ZoneId.systemDefault())
            .toLocalDate()
            .atStartOfDay(ZoneId.systemDefault())
            .toInstant()

        val timeRangeFilter = TimeRangeFilter.after(startOfDay)

        val request = ReadRecordsRequest(
            recordType = BodyFatRecord::class,
            timeRangeFilter = timeRangeFilter
        )
        return readAllPages(request).sortedByDescending { it.time }
    }


    // ================== LANGKAH KAKI ==================

    /**
     * Baca SEMUA catatan langkah kaki, diurutkan dari yang terbaru.
     */
    suspend fun readAllSteps(): List<StepsRecord> {
        val timeRangeFilter = TimeRangeFilter.after(Instant.EPOCH)
        val request = ReadRecordsRequest(StepsRecord::class, timeRangeFilter)
        // Step records are intervals. They are ordered by when they ended, so the most recently
        // finished one is first.
        return readAllPages(request).sortedByDescending { it.endTime }
    }

    /**
     * Mengambil "Pair" berisi total langkah hari ini dan waktu catatan terakhir.
     */
    suspend fun readTotalStepsForToday(): Pair<Long, ZonedDateTime?> {
        val startOfDay = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant()
        // The range runs from local midnight up to now.
        val now = ZonedDateTime.now(ZoneId.systemDefault()).toInstant()
        // between() bounds both ends, unlike the after() filters used for the per-day lists.
        val timeRangeFilter = TimeRangeFilter.between(startOfDay, now)
        val request = ReadRecordsRequest(StepsRecord::class, timeRangeFilter)

        val allRecordsToday = readAllPages(request)
        // Each record contributes its own count. An empty day sums to 0.
        val totalSteps = allRecordsToday.sumOf { it.count }
        // Null when no step record falls in today's range. Otherwise this is the latest endTime,
        // converted to the device zone.
        val lastUpdateTime = allRecordsToday.maxByOrNull { it.endTime }?.endTime?.atZone(ZoneId.systemDefault())

        // With no data today this returns (0, null).
        return Pair(totalSteps, lastUpdateTime)
    }

    //==================JARAK (DISTANCE)==================

    /**
     * Membaca SEMUA catatan jarak, diurutkan dari yang terbaru.
     */
    suspend fun readAllDistance(): List<DistanceRecord> {
        val timeRangeFilter = TimeRangeFilter.after(Instant.EPOCH)
        val request = ReadRecordsRequest(DistanceRecord::class, timeRangeFilter)
        // Ordered by end time, matching the step list.
        return readAllPages(request).sortedByDescending { it.endTime }
    }

    /**
     * Mengambil "Pair" berisi total jarak dalam meter dari hari ini dan waktu catatan terakhir.
     */
    suspend fun readTotalDistanceForToday(): Pair<Double, ZonedDateTime?> {
        // Dapatkan waktu mulai hari ini (00:00:00)
        val startOfDay = ZonedDateTime.now(ZoneId.systemDefault())
            .toLocalDate()
            .atStartOfDay(ZoneId.systemDefault())
            .toInstant()

        // Dapatkan waktu saat ini sebagai akhir rentang
        val now = ZonedDateTime.now(ZoneId.systemDefault()).toInstant()

        // Buat filter untuk rentang waktu hari ini
        val timeRangeFilter = TimeRangeFilter.between(startOfDay, now)

        // Buat permintaan baca
        val request = ReadRecordsRequest(
            recordType = DistanceRecord::class,
            timeRangeFilter = timeRangeFilter
        )
        val allRecordsToday = readAllPages(request)

        // 1. Hitung total jarak dengan menjumlahkan nilai dari setiap catatan
        val totalDistanceInMeters = allRecordsToday.sumOf { it.distance.inMeters }

        // 2. Dapatkan waktu dari catatan jarak paling akhir untuk ditampilkan
        val lastUpdateTime = allRecordsToday.maxByOrNull { it.endTime }?.endTime?.atZone(ZoneId.systemDefault())

        // With no data today this returns (0.0, null), which callers must handle.
        return Pair(totalDistanceInMeters, lastUpdateTime)
    }


    // ================== SATURASI OKSIGEN (SpO2) ==================

    /**
     * Membaca SEMUA catatan saturasi oksigen, diurutkan dari yang terbaru.
     */
    suspend fun readAllOxygen(): List<OxygenSaturationRecord> {
        val timeRangeFilter = TimeRangeFilter.after(Instant.EPOCH)
        val request = ReadRecordsRequest(OxygenSaturationRecord::class, timeRangeFilter)
        return readAllPages(request).sortedByDescending { it.time }
    }

    /**
     * Mengambil SELURUH catatan saturasi oksigen dari hari ini.
     */
    suspend fun readOxygenSaturationForToday(): List<OxygenSaturationRecord> {
        // Same local-midnight start as the other per-day reads. The upper end is left open.
        val startOfDay = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant()
        val timeRangeFilter = TimeRangeFilter.after(startOfDay)
        val request = ReadRecordsRequest(OxygenSaturationRecord::class, timeRangeFilter)
        return readAllPages(request).sortedByDescending { it.time }
    }


    //================== METABOLISME BASAL ==================

    /**
     * Membaca SEMUA catatan metabolisme basal, diurutkan dari yang terbaru.
     */
    suspend fun readAllBasalMetabolism(): List<BasalMetabolicRateRecord> {
        val timeRangeFilter = TimeRangeFilter.after(Instant.EPOCH)
        val request = ReadRecordsRequest(BasalMetabolicRateRecord::class, timeRangeFilter)
        return readAllPages(request).sortedByDescending { it.time }
    }

    /**
     * Mengambil SELURUH catatan metabolisme basal dari hari ini.
     */
    suspend fun readBasalMetabolismForToday(): List<BasalMetabolicRateRecord> {
        // Same local-midnight start as the other per-day reads. The upper end is left open.
        val startOfDay = ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate().atStartOfDay(ZoneId.systemDefault()).toInstant()
        val timeRangeFilter = TimeRangeFilter.after(startOfDay)
        val request = ReadRecordsRequest(BasalMetabolicRateRecord::class, timeRangeFilter)
        return readAllPages(request).sortedByDescending { it.time }
    }

}
